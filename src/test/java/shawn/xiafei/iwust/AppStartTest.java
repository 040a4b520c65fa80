/*
 * Checks start-up in one Robolectric process: the splash at the normal SDK level and at KitKat,
 * and the cookie jar the HTTP client uses. Building SplashActivity makes Robolectric create the
 * application from the manifest first, so WA's set-up has already run when each test starts. Time
 * moves only when the main looper is idled, so the delays are checked in exact looper
 * milliseconds.
 */
package shawn.xiafei.iwust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import shawn.xiafei.iwust.main.MainActivity;
import shawn.xiafei.iwust.main.SplashActivity;
import shawn.xiafei.iwust.net.PrefsCookieJar;
import shawn.xiafei.iwust.util.AppPrefs;
import shawn.xiafei.iwust.util.UrlConfig;

/** The app starts as a device starts it, WA first, then the splash, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashShowsVersionThenOpensMainScreenAfterDelay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // WA ran before the splash: its crash handler, prefs and URL settings are in place.
        assertSame(WA.class, Thread.getDefaultUncaughtExceptionHandler().getClass().getEnclosingClass());
        // A put followed by a get proves AppPrefs is usable straight after start-up. The key is
        // arbitrary.
        AppPrefs.put("KEY", "value");
        assertEquals("value", AppPrefs.get("KEY"));
        assertEquals("http://jwxt.wust.edu.cn/whkjdx", UrlConfig.getBaseUrl());

        TextView rights = splash.findViewById(R.id.tvRights);
        // The splash's rights line includes the version name, the same "1.0" the about page shows.
        assertTrue(rights.getText().toString().contains("1.0"));

        // 1400 ms is short of the delay, so nothing has started yet. The next 100 ms reaches 1500
        // ms and the start happens, which pins the delay between 1400 and 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself after starting the main screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void belowLollipopSplashWarnsAndNeverOpensMainScreen() {
        // SDK_INT is changed by reflection, so the real value is saved here and put back in
        // finally for the other tests in this process.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
            // Below Lollipop the splash shows a warning dialog instead of going on.
            assertTrue(warning.isShowing());
            // 2000 ms is past the normal 1500 ms delay, so a null here shows no start was
            // scheduled at all.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            assertNull(shadowOf(splash).getNextStartedActivity());

            // The negative button ends the splash. After the looper runs, it is finishing and has
            // still started nothing.
            warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(splash.isFinishing());
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void cookieJarKeepsStoredCookiesThatALaterResponseDoesNotSetAgain() {
        PrefsCookieJar jar = new PrefsCookieJar(RuntimeEnvironment.getApplication());
        HttpUrl url = HttpUrl.get("http://jwxt.wust.edu.cn/whkjdx/Logon.do");
        // Three responses: the first sets JSESSIONID=a with Path=/whkjdx, the second sets only
        // theme, and the third replaces JSESSIONID with b.
        jar.saveFromResponse(url, Collections.singletonList(Cookie.parse(url, "JSESSIONID=a; Path=/whkjdx")));
        jar.saveFromResponse(url, Collections.singletonList(Cookie.parse(url, "theme=blue")));
        jar.saveFromResponse(url, Collections.singletonList(Cookie.parse(url, "JSESSIONID=b; Path=/whkjdx")));

        // A TreeMap sorts by cookie name, so toString gives a fixed order, JSESSIONID before
        // theme.
        Map<String, String> sent = new TreeMap<>();
        for (Cookie cookie : jar.loadForRequest(url)) sent.put(cookie.name(), cookie.value());
        // theme has no Path attribute, so it takes the URL's directory /whkjdx and matches too. It
        // survives the third response, which did not mention it, and only the newer JSESSIONID
        // value b is sent.
        assertEquals("{JSESSIONID=b, theme=blue}", sent.toString());
    }
}
