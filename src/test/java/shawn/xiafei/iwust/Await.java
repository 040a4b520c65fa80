/*
 * Waits for the app's background work while moving Robolectric's paused main looper on, so results
 * posted back from network threads are delivered and timers fire. until fails after a fixed number
 * of ticks, and settle runs a fixed number of ticks regardless of any condition. The pull helpers
 * start a pull only once SmartRefreshLayout is idle again.
 */
package shawn.xiafei.iwust;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper, its clock moving on, until what the app fetches has arrived. */
final class Await {
    private Await() {
    }

    static void until(BooleanSupplier condition) {
        // At most 200 ticks, each 50 ms of looper time plus a 20 ms real sleep: about 10 s of
        // looper time and at least 4 s of wall time before it gives up.
        for (int i = 0; i < 200; i++) {
            if (tick(condition)) return;
        }
        throw new AssertionError("timed out");
    }

    /** Lets the main looper run for a while, for what must not arrive. */
    static void settle() {
        for (int i = 0; i < 20; i++) {
            // The condition is never true, so every tick sleeps: 1 s of looper time and at least
            // 0.4 s of real time for anything late to show up.
            tick(() -> false);
        }
    }

    /** Moves the looper's clock on 50 ms, then gives the app's network threads 20 ms unless the condition holds. */
    private static boolean tick(BooleanSupplier condition) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Checked after the idle, so results posted during this tick count, and the sleep is
        // skipped once the condition holds.
        if (condition.getAsBoolean()) return true;
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return false;
    }

    /** As a finger does: pulls once the last pull has settled. */
    static void pullUp(SmartRefreshLayout refresh) {
        // Starting only from None keeps each pull a separate load, not one merged into a load
        // still running.
        Await.until(() -> refresh.getState() == RefreshState.None);
        refresh.autoLoadMore();
    }

    static void pullDown(SmartRefreshLayout refresh) {
        Await.until(() -> refresh.getState() == RefreshState.None);
        refresh.autoRefresh();
    }
}
