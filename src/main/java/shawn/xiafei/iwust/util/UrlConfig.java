/*
 * Stores the base URL of the academic system in its own preferences file and builds every endpoint
 * URL by appending a fixed path to that base. init must run before setBaseUrl, which enforces this
 * through checkInitialized. The nested LogonUrls and MiscUrls classes read the base on every call,
 * so a newly saved base takes effect immediately for all endpoints.
 */
package shawn.xiafei.iwust.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class UrlConfig {
    private static SharedPreferences prefs;

    private UrlConfig() {
    }

    /**
     * Takes an Application, so the preferences are opened on the app context. The first call wins.
     */
    public static void init(Application context) {
        if (prefs == null) {
            synchronized (UrlConfig.class) {
                if (prefs == null) {
                    prefs = context.getSharedPreferences("PathUtils", Context.MODE_PRIVATE);
                }
            }
        }
    }

    private static void checkInitialized() {
        if (prefs == null)
            throw new IllegalStateException("You must call init() first.");
    }

    private static void putString(String key, String value) {
        checkInitialized();
        // apply writes to disk in the background but updates memory at once, so an immediate
        // getBaseUrl sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public static void setBaseUrl(String url) {
        putString("BASE_URL", url);
    }

    /**
     * 返回 setBaseUrl 保存的 baseUrl，未设置时为 "http://jwxt.wust.edu.cn/whkjdx"。
     *
     * @return BaseUrl
     */
    public static String getBaseUrl() {
        // Falls back to the default when nothing was saved. For example, getLogonUrl then yields
        // the default followed by "/Logon.do?method=logon".
        return prefs.getString("BASE_URL", "http://jwxt.wust.edu.cn/whkjdx");
    }

    public static final class LogonUrls {

        /**
         * 获取登录页的URL。
         *
         * @return Logon URL
         */
        public static String getLogonUrl() {
            return getBaseUrl() + "/Logon.do?method=logon";
        }

        /**
         * 获取SSO登录URL。
         *
         * @return SSO Logon URL
         */
        public static String getSsoLogonUrl() {
            return getBaseUrl() + "/Logon.do?method=logonBySSO";
        }

        public static String getGradeUrl() {
            return getBaseUrl() + "/xszqcjglAction.do?method=queryxscj";
        }
    }

    public static final class MiscUrls {

        public static String getVerifyCodeUrl() {
            return getBaseUrl() + "/verifycode.servlet";
        }

        /**
         * @return Tkgl Url
         */
        public static String getTkglUrl() {
            return getBaseUrl() + "/tkglAction.do";
        }
    }
}
