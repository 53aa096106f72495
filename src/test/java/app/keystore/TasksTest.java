/*
 * Checks the small async helpers: a task from createTask reports a plain, a null and a thrown
 * result to the right callback, runOnMain lands on the main looper, and Box.empty hands out a
 * fresh box on each call. The outcomes list collects what the callbacks see in the order they
 * fire, so each assertion also pins that order.
 */
package app.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import kotlin.Unit;
import kotlinx.coroutines.Dispatchers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    private final List<String> outcomes = new ArrayList<>();

    @Test
    public void aTaskReportsItsResultEvenWhenNullAndAFailureToTheErrorSide() {
        // The three runs go through run() one after another, so outcomes gets exactly one entry
        // per run: a null result still counts as success, and a thrown exception sends its message
        // to the error side.
        run(() -> "key");
        run(() -> null);
        run(() -> {
            throw new IllegalStateException("no key");
        });
        assertEquals(List.of("success key", "success null", "error no key"), outcomes);
    }

    @Test
    public void runOnMainRunsOnTheMainThread() {
        new TaskRunner(Dispatchers.getIO()).runOnMain(() -> {
            outcomes.add(Looper.myLooper() == Looper.getMainLooper() ? "main" : "elsewhere");
            return Unit.INSTANCE;
        });
        // runOnMain only queues the block; idling the main looper is what runs it, and
        // Looper.myLooper() inside the block tells which thread it ran on.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("main"), outcomes);
    }

    @Test
    public void eachEmptyBoxIsItsOwn() {
        Box<String> first = Box.empty();
        Box<String> second = Box.empty();
        first.setValue("key");
        // Setting a value on one box must not show through the other, which proves the two calls
        // did not return one shared instance.
        assertNotSame(first, second);
        assertEquals(null, second.getValue());
    }

    /**
     * Runnable::run as the executor does the background part right here on the test thread; the
     * main looper is then idled so anything the task posted there has run before the caller reads
     * outcomes.
     */
    private void run(kotlin.jvm.functions.Function0<String> block) {
        AsyncTasksKt.createTask(block, failure -> {
            outcomes.add("error " + failure.getMessage());
            return Unit.INSTANCE;
        }, result -> {
            outcomes.add("success " + result);
            return Unit.INSTANCE;
        }).executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
