// Stand-in for the account service SDK (not served by any registry here): only the members the app calls.
package cn.bmob.v3;

import android.content.Context;

public final class Bmob {
    private Bmob() {
    }

    /** This stand-in keeps its users in the process and talks to no server, so there is nothing to set up. */
    public static void initialize(Context context, String applicationId, String channel) {
    }
}
