/*
 * Looks up an installed package's PackageInfo and version name, with the app's own package as a
 * shortcut.
 */
package shawn.xiafei.core.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtil {
    public static String getAppVersionName(Context context) {
        return getVersionName(context, context.getPackageName());
    }

    public static String getVersionName(Context context, String pkgName) {
        PackageInfo packageInfo = getPackageInfo(context, pkgName);
        return (packageInfo == null) ? null : packageInfo.versionName;
    }

    public static PackageInfo getPackageInfo(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 asks for no extra sections. An unknown package is printed and becomes null,
            // which getVersionName passes on as a null name.
            return pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
