/*
 * Checks that WorkThread runs posted blocks one at a time, in posting order, on its own thread,
 * and that CleanupScheduler fires once per interval on that thread until it is stopped. Latches
 * turn work-thread progress into something the test thread can wait for, with a five-second limit,
 * and advance() steps the emulated clock before waiting on a marker post.
 */
package app.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WorkThreadTest {

    @Test
    public void postedWorkRunsInOrderOnTheWorkThread() throws InterruptedException {
        WorkThread workThread = new WorkThread("work");
        List<String> runs = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(1);
        for (int i = 0; i < 5; i++) {
            // n copies i because the lambda can capture only effectively final locals.
            int n = i;
            workThread.post(() -> {
                runs.add(n + (workThread.isCurrentThread() ? " on work thread" : " elsewhere"));
                return Unit.INSTANCE;
            });
        }
        // Queued after the five, so when this marker runs the earlier posts have already run; the
        // latch lets the test thread wait for that.
        workThread.post(() -> {
            done.countDown();
            return Unit.INSTANCE;
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("0 on work thread", "1 on work thread", "2 on work thread", "3 on work thread",
            "4 on work thread"), runs);
        // Asked from the test thread, so it must be false here even though it was true inside
        // every posted block.
        assertFalse(workThread.isCurrentThread());
        workThread.quit();
    }

    @Test
    public void cleanupRunsEachIntervalUntilStopped() throws InterruptedException {
        WorkThread workThread = new WorkThread("cleanup");
        List<Object> runs = Collections.synchronizedList(new ArrayList<>());
        // The interval is 1000 ms, and runs::add counts each cleanup run.
        CleanupScheduler scheduler = new CleanupScheduler(workThread, runs::add, 1000);
        scheduler.start();
        // 999 ms is one short of the interval, so nothing has run; one more millisecond reaches
        // 1000 for the first run, and another 1000 gives the second, two in all.
        advance(workThread, 999);
        assertEquals(0, runs.size());
        advance(workThread, 1);
        advance(workThread, 1000);
        assertEquals(2, runs.size());
        scheduler.stop();
        // 3000 ms would hold three more intervals, so a count still at 2 shows that stop cancelled
        // the pending runs.
        advance(workThread, 3000);
        assertEquals(2, runs.size());
        workThread.quit();
    }

    /** Moves the clock on, then waits until the work thread has run what is due by then. */
    private static void advance(WorkThread workThread, long millis) throws InterruptedException {
        // Idling the main looper for millis moves Robolectric's emulated clock, which the work
        // thread's delayed posts are timed against; the marker posted next queues behind what
        // became due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        CountDownLatch due = new CountDownLatch(1);
        workThread.post(() -> {
            due.countDown();
            return Unit.INSTANCE;
        });
        assertTrue(due.await(5, TimeUnit.SECONDS));
    }
}
