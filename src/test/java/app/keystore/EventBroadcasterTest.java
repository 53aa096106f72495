/*
 * Checks that the broadcaster from EventBroadcaster.getInstance hands dispatched events to
 * registered receivers only when the Robolectric main looper runs, and that delivery stops after
 * unregistering. The first test goes through ReaderConnectionCallback, which turns opening events
 * into ReaderConnectionListener calls that are recorded as text in calls. The second test
 * registers a bare EventReceiver by event class. Both tests idle the main looper to run the queued
 * deliveries, so any assertion made before idling sees nothing delivered.
 */
package app.keystore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.assaabloy.mobilekeys.api.EventReceiver;
import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionCallback;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;
import com.assaabloy.mobilekeys.api.ble.ScanStateEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBroadcasterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final EventBroadcaster broadcaster = EventBroadcaster.getInstance(context);
    /**
     * Holds one line of text per listener callback, in arrival order; the assertions compare the
     * whole list, so both order and count matter.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Every dispatch below passes a null reader, so each callback records only the opening type,
     * status or result.
     */
    private final ReaderConnectionListener listener = new ReaderConnectionListener() {
        @Override
        public void onReaderConnectionOpened(Reader reader, OpeningType openingType) {
            calls.add("opened " + openingType);
        }

        @Override
        public void onReaderConnectionClosed(Reader reader, OpeningResult openingResult) {
            calls.add("closed " + openingResult);
        }

        @Override
        public void onReaderConnectionFailed(Reader reader, OpeningType openingType, OpeningStatus openingStatus) {
            calls.add("failed " + openingType + " " + openingStatus);
        }
    };

    @Test
    public void openingEventsReachTheRegisteredListenerUntilItIsUnregistered() {
        ReaderConnectionCallback callback = new ReaderConnectionCallback(context);
        callback.registerReceiver(listener);
        broadcaster.dispatch(OpeningEvent.createOpened(null, OpeningType.PROXIMITY));
        // The scan-state event in between adds no entry to calls, because the callback only
        // forwards opening events to the listener.
        broadcaster.dispatch(ScanStateEvent.scanningStarted());
        broadcaster.dispatch(OpeningEvent.createFailed(null, OpeningType.PROXIMITY, OpeningStatus.TIMED_OUT));
        // The expected text reuses result's own toString, so the assertion does not depend on how
        // OpeningResult formats itself.
        OpeningResult result = new OpeningResult(OpeningStatus.SUCCESS, new byte[0], OpeningType.PROXIMITY);
        broadcaster.dispatch(OpeningEvent.create(null, result));
        assertEquals("delivery waits for the main thread", 0, calls.size());
        // idle() runs every delivery posted so far, in posting order, which is why all three
        // entries appear together here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("opened PROXIMITY", "failed PROXIMITY TIMED_OUT", "closed " + result), calls);

        // After unregistering, the new opened event is dropped, so the count stays at the three
        // earlier entries.
        callback.unregisterReceiver();
        broadcaster.dispatch(OpeningEvent.createOpened(null, OpeningType.PROXIMITY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, calls.size());
    }

    @Test
    public void aReceiverGetsTheEventsOfItsClassOnceAndNoneAfterUnregistering() {
        List<Object> received = new ArrayList<>();
        // A single method reference is used for all registrations, so every register and
        // unregister call below refers to the same receiver object.
        EventReceiver receiver = received::add;
        broadcaster.register(receiver, Object.class);
        // The receiver is registered twice for Object and once for ScanStateEvent, yet started
        // arrives only once: duplicate and overlapping registrations still give one call per
        // dispatch.
        broadcaster.register(receiver, Object.class);
        broadcaster.register(receiver, ScanStateEvent.class);
        ScanStateEvent started = ScanStateEvent.scanningStarted();
        broadcaster.dispatch(started);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(started), received);

        // After the Object registration is removed, the String dispatch matches nothing. Once the
        // ScanStateEvent registration is also removed, scanningStopped is not delivered either, so
        // received still holds only started.
        broadcaster.unregister(receiver, Object.class);
        broadcaster.dispatch("not a scan state");
        broadcaster.unregister(receiver, ScanStateEvent.class);
        broadcaster.dispatch(ScanStateEvent.scanningStopped());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(started), received);
    }
}
