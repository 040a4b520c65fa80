/*
 * Boots the app as a launcher would and dumps what it shows. It starts CampusServer and builds
 * SplashActivity, then prints the splash's texts. It then moves the main looper on until the
 * splash has started its next screen, and builds MainActivity from that same intent. Once the
 * suggestions list has rows, it prints the title, the drawer items and the screen's texts, and
 * renders the decor view into a PNG. print is the one helper, walked over both screens.
 */
package shawn.xiafei.iwust;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import campus.CampusServer;

import shawn.xiafei.iwust.main.MainActivity;
import shawn.xiafei.iwust.main.SplashActivity;

/**
 * The app's start (README): starts the campus stand-in (stubs/campus) and points the JVM's proxy
 * settings at it, boots the app from its manifest as a device does (WA, then the launcher
 * SplashActivity), lets the splash's 1.5 s pass, then prints what the main screen shows and saves
 * a picture of it as target/app-start.png. Not part of `mvn -B test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        CampusServer.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("== splash");
        print(splash.getWindow().getDecorView(), "  ");

        // 1500 ms of looper time lets the splash's delayed start fire. With less, next would be
        // null and next.getComponent() below would throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Robolectric records the started intent but launches nothing by itself, so MainActivity
        // is built here from that intent, extras included.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView suggestions = main.findViewById(R.id.listView);
        // The suggestions come from CampusServer on another thread. Without this wait the dump and
        // the picture could show an empty list.
        Await.until(() -> suggestions.getChildCount() > 0);

        System.out.println("== " + next.getComponent().getShortClassName() + ": " + main.getTitle());
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("  drawer: " + menu.getItem(i).getTitle());
        }
        View screen = main.getWindow().getDecorView();
        print(screen, "  ");

        // The decor view has a width and height only because setup() made it visible and laid it
        // out. NATIVE graphics mode makes draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped with its whole subtree, so children of a GONE container print
        // nothing even if they are VISIBLE.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and EditTexts are TextViews too. An empty one prints its hint instead, e.g.
            // "(hint) ..." for a blank search box, and "(hint) null" if it has none.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(hint) " + text.getHint();
            // Newlines become " / " so each view stays on one output line.
            System.out.println(indent + view.getClass().getSimpleName() + ": " + shown.replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children get the same indent, so the output is a flat list in child order, not
                // an indented tree.
                print(group.getChildAt(i), indent);
            }
        }
    }
}
