/*
 * Wraps one private SharedPreferences file as a process-wide string store. init must run before
 * put or get, because both use the static prefs directly.
 */
package shawn.xiafei.iwust.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

    private static SharedPreferences prefs;

    private AppPrefs() {
    }

    public static void init(Context context) {
        if (prefs == null) {
            synchronized (AppPrefs.class) {
                // Double-checked locking keeps the preferences from the first Context, and later
                // init calls do nothing.
                if (prefs == null) {
                    prefs = context.getSharedPreferences("iWUST", Context.MODE_PRIVATE);
                }
            }
        }
    }

    public static void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static String get(String key) {
        return prefs.getString(key, null);
    }
}
