package shawn.xiafei.iwust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shawn.xiafei.iwust.main.MainActivity;
import shawn.xiafei.iwust.main.SplashActivity;
import shawn.xiafei.iwust.util.AppPrefs;
import shawn.xiafei.iwust.util.UrlConfig;

/** Job 1: the app starts as a device starts it, WA first, then the splash, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashShowsVersionThenOpensMainScreenAfterDelay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // WA ran before the splash: its crash handler, prefs and URL settings are in place.
        assertSame(WA.class, Thread.getDefaultUncaughtExceptionHandler().getClass().getEnclosingClass());
        AppPrefs.put("KEY", "value");
        assertEquals("value", AppPrefs.get("KEY"));
        assertEquals("http://jwxt.wust.edu.cn/whkjdx", UrlConfig.getBaseUrl());

        TextView rights = splash.findViewById(R.id.tvRights);
        assertTrue(rights.getText().toString().contains("1.0"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
