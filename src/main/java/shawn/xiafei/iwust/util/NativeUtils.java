/*
 * Loads native-lib at class load and returns the Bmob app id from it.
 */
package shawn.xiafei.iwust.util;

public class NativeUtils {

    static {
        System.loadLibrary("native-lib");
    }

    public static native String getBmobAppId();
}
