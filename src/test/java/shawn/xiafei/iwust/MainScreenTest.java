/*
 * Checks MainActivity's drawer navigation and back handling, the crash screen reached through the
 * default uncaught-exception handler, and the about page. The drawer's close animation moves on
 * only as frames are drawn under Robolectric, so drawUntilClosed draws the window while it moves
 * the looper on. showsOnScreen idles so a snackbar can appear, then shows searches the view tree
 * depth first for a TextView with exactly that text.
 */
package shawn.xiafei.iwust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shawn.xiafei.iwust.main.CrashActivity;
import shawn.xiafei.iwust.main.MainActivity;
import shawn.xiafei.iwust.main.SplashActivity;

/** The main screen with its drawer and back stages, the crash screen, the about page. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public final Screens screens = new Screens();

    /** Draws frames while the looper's clock moves on: the drawer's closing moves as frames are drawn. */
    private static void drawUntilClosed(MainActivity main, DrawerLayout drawer) {
        View screen = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // At most 100 frames of 16 ms, about 1.6 s of looper time. The assert below fails if the
        // drawer is still open by then.
        for (int frame = 0; frame < 100 && drawer.isDrawerOpen(Gravity.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    /** Whether the screen shows the text, once its snackbar has come up. */
    private static boolean showsOnScreen(MainActivity main, String text) {
        // Idling first lets the snackbar's view join the window before the search.
        shadowOf(Looper.getMainLooper()).idle();
        return shows(main.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // The match is the whole text, not a substring. contentEquals compares the characters of
        // whatever CharSequence the view holds.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void everyDrawerItemShowsItsPageAndTitle() {
        MainActivity main = screens.open(MainActivity.class, null);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Seven drawer items, each chosen in turn after the drawer is opened without animation.
        assertEquals(7, menu.size());
        for (int i = 0; i < menu.size(); i++) {
            drawer.openDrawer(Gravity.START, false);
            View before = ((ViewGroup) main.findViewById(R.id.drawer_content_layout)).getChildAt(0);
            main.onNavigationItemSelected(menu.getItem(i));
            drawUntilClosed(main, drawer);
            // The page title is the item's condensed title.
            assertEquals(menu.getItem(i).getTitleCondensed(), main.getTitle());
            View shown = ((ViewGroup) main.findViewById(R.id.drawer_content_layout)).getChildAt(0);
            // Item 0 is the page already shown on open, so only from item 1 on must a new view
            // replace the one before.
            assertTrue(i == 0 || shown != before);
        }
        // The fab is tapped with touch events, so this also checks that the closed drawer no
        // longer lies over it.
        Screens.tap(main, main.findViewById(R.id.fab));
        assertTrue(showsOnScreen(main, "Replace with your own action"));
    }

    @Test
    public void backClosesDrawerThenGoesHomeThenExitsOnSecondPressWithinHalfASecond() throws Exception {
        MainActivity main = screens.page(R.id.nav_menu_about);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);

        drawer.openDrawer(Gravity.START, false);
        // The first back only closes the open drawer. The page and title stay.
        main.onBackPressed();
        drawUntilClosed(main, drawer);
        assertEquals("关于", main.getTitle());

        main.onBackPressed();
        // The second back leaves the about page for the home page, the library search.
        assertEquals("图书馆 > 图书查询", main.getTitle());

        main.onBackPressed();
        // On the home page, back shows a snackbar asking for a second press instead of finishing.
        assertTrue(showsOnScreen(main, "连按两次退出"));
        Thread.sleep(600); // the window is measured by the wall clock
        // This press comes 600 ms after the last one, outside the 500 ms window, so it only opens
        // a new window. The press 300 ms later falls inside it and finishes.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        Thread.sleep(300);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void uncaughtExceptionOpensCrashScreenWhichRestartsTheApp() {
        // Calling WA's handler directly reports a crash without throwing anything in the test
        // thread.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // The handler starts CrashActivity through the application, so the intent is read from the
        // application's shadow.
        Intent crash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrashActivity.class.getName(), crash.getComponent().getClassName());

        CrashActivity screen = screens.open(CrashActivity.class, crash);
        String shown = ((TextView) screen.findViewById(R.id.tvException)).getText().toString();
        // The crash text starts with the screen's density and width in dp, followed by the
        // exception.
        assertTrue(shown.startsWith("density = "));
        assertTrue(shown.contains("widthDP = "));
        assertTrue(shown.contains("java.lang.IllegalStateException: boom"));

        // Restart starts SplashActivity in a new, cleared task, so the crashed activities are
        // dropped. The flags must be exactly these two.
        screen.findViewById(R.id.btnRestart).performClick();
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(restart);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }

    @Test
    public void aboutPageShowsVersionAndRenderedTips() {
        MainActivity main = screens.page(R.id.nav_menu_about);
        assertEquals("1.0", ((TextView) main.findViewById(R.id.tvVersion)).getText().toString());
        String faq = ((TextView) main.findViewById(R.id.tvTips)).getText().toString();
        assertTrue(faq.startsWith("问：图书查询搜不到书？"));
        // The tips are HTML rendered to styled text, so no tag is left in it.
        assertFalse(faq.contains("<b>"));
        assertTrue(((TextView) main.findViewById(R.id.tvTips2)).getText().toString().startsWith("iWust 是"));
    }
}
