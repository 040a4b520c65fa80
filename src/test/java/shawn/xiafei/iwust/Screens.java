package shawn.xiafei.iwust;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;

import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import campus.CampusServer;
import shawn.xiafei.iwust.main.MainActivity;

/** Starts the campus stand-in, opens the app's screens as the app does and closes them after a test. */
final class Screens extends ExternalResource {
    private final List<ActivityController<?>> started = new ArrayList<>();

    <A extends Activity> A open(Class<A> type, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The main screen with a drawer item chosen. */
    MainActivity page(int menuId) {
        MainActivity main = open(MainActivity.class, null);
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(menuId));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Override
    protected void before() throws Exception {
        CampusServer.start();
    }

    /** The main screen's pages are kept for the process, so each screen is closed before the next test. */
    @Override
    protected void after() {
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        started.clear();
    }

    static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }
}
