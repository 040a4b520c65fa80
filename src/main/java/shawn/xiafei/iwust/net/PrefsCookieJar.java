/*
 * Cookie jar for OkHttp that persists cookies in a private preferences file named "cookies", with
 * one string set per host. Responses merge their cookies into the host's stored set. Requests read
 * that set back and parse each stored string against the request URL.
 */
package shawn.xiafei.iwust.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArraySet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import shawn.xiafei.core.log.Logger;

/**
 * Hỗ trợ cơ chế cookie,
 * Cookie sẽ được lưu vào SharedPreferences
 */
public class PrefsCookieJar implements CookieJar {

    private SharedPreferences prefs;

    public PrefsCookieJar(Context context) {
        prefs = context.getSharedPreferences("cookies", Context.MODE_PRIVATE);
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        Logger.logWithTag("OkCookieJar", "saveFromResponse");
        saveCookies(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        Logger.logWithTag("OkCookieJar", "loadForRequest");
        return loadCookies(url);
    }

    private void saveCookies(HttpUrl url, List<Cookie> cookies) {
        // An empty cookie list leaves the stored set untouched rather than clearing it.
        if (cookies == null || cookies.isEmpty()) return;
        SharedPreferences.Editor editor = prefs.edit();
        Set<String> set = new ArraySet<>(cookies.size());
        // Cookies stored for the host stay, unless this response sets one of the same name.
        for (Cookie stored : loadCookies(url)) {
            boolean replaced = false;
            // Example: with a and b stored and a response setting b and c, a is kept, the old b is
            // dropped, and the saved set holds a, the new b and c.
            for (Cookie cookie : cookies) replaced |= cookie.name().equals(stored.name());
            if (!replaced) set.add(stored.toString());
        }
        for (Cookie cookie : cookies) {
            set.add(cookie.toString());
        }
        // Keyed by host only, ignoring path and port.
        editor.putStringSet(url.host(), set);
        // apply writes to disk asynchronously, while the in-memory preferences already hold the
        // new set for the next load.
        editor.apply();
    }

    private List<Cookie> loadCookies(HttpUrl url) {
        // A host with nothing stored yields an empty list.
        Set<String> set = prefs.getStringSet(url.host(), new ArraySet<String>());
        List<Cookie> cookies = new ArrayList<>(set.size());
        for (String string : set) {
            // Each cookie is parsed against the current URL, so its domain and path are checked
            // against the request being made.
            cookies.add(Cookie.parse(url, string));
        }
        for (Cookie cookie : cookies) {
            // 只记录名称，不记录cookie的值
            Logger.log("readCookies, " + cookie.name());
        }
        return cookies;
    }

}
