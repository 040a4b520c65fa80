// Stand-in for the account service SDK (not served by any registry here): only the members the app calls.
package cn.bmob.v3;

import java.util.UUID;

/** Gives this process one installation with a fresh id. */
public final class BmobInstallationManager {
    private static final BmobInstallationManager INSTANCE = new BmobInstallationManager();

    private BmobInstallation installation;

    public static BmobInstallationManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(InstallationListener<BmobInstallation> listener) {
        if (installation == null) {
            installation = new BmobInstallation(UUID.randomUUID().toString().replace("-", ""));
        }
        listener.done(installation, null);
    }
}
