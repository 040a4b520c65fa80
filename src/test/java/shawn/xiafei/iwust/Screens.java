/*
 * A JUnit rule shared by the screen tests. Before each test it starts CampusServer and keeps it in
 * campus, so tests can take it down. open builds activities and records their controllers. After
 * each test every recorded controller is run through pause, stop and destroy, and the server is
 * brought back up. page, tap and next are the helpers the tests use to choose a drawer item, touch
 * a view and read a started intent.
 */
package shawn.xiafei.iwust;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import campus.CampusServer;
import shawn.xiafei.iwust.main.MainActivity;

/** Starts the campus stand-in, opens the app's screens as the app does and closes them after a test. */
final class Screens extends ExternalResource {
    /**
     * Every controller made by open, in order, so after can tear each one down.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Set in before, so it is null until the test begins.
     */
    CampusServer campus;

    <A extends Activity> A open(Class<A> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the returned screen is
        // already laid out.
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The main screen with a drawer item chosen. */
    MainActivity page(int menuId) {
        MainActivity main = open(MainActivity.class, null);
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(menuId));
        // Idling delivers the page switch that selecting the item posted.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Override
    protected void before() throws Exception {
        campus = CampusServer.start();
    }

    /** The main screen's pages are kept for the process, so each screen is closed before the next test. */
    @Override
    protected void after() {
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        started.clear();
        // The server is brought back up even when a test failed while it was down.
        campus.setDown(false);
    }

    /** As a finger does: down and up at the view's centre, sent through the window to whatever lies on top there. */
    static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The view's centre in window coordinates: a 56x56 view at (300, 500) is touched at (328,
        // 528).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // The view posts its click on ACTION_UP, so the looper must run for the click to happen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(Activity from) {
        // The intent is taken off the queue, so a second call returns the next one, or null.
        return shadowOf(from).getNextStartedActivity();
    }
}
