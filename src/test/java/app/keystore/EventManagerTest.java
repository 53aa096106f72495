/*
 * Runs EventManager with a tracker that records calls, behind a filter chain of EventProcessor,
 * TimeoutEventBuffer and AllowListEventFilter, and checks which event names reach the tracker. The
 * allow list is fetched from the server's filter URL through LoopbackHttp and an inline executor
 * when the filter is built. The main looper is idled before events are tracked. With a server that
 * allows KEY_COUNT, only that event passes; with a URL where nothing listens, both known events
 * pass.
 */
package app.keystore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.keystore.server.LocalKeystoreServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {
    /**
     * Only trackEventWithProperties records anything; every other tracker call does nothing.
     */
    private static class RecordingTracker implements AnalyticsTracker {
        final List<String> names = new ArrayList<>();
        final List<Map<String, ?>> properties = new ArrayList<>();

        @Override public void trackEventWithProperties(String eventName, Map<String, ?> eventProperties) {
            names.add(eventName);
            // Map.copyOf takes a snapshot, so later changes to the caller's map do not alter the
            // record; it throws if any key or value is null.
            properties.add(Map.copyOf(eventProperties));
        }

        @Override public void trackEvent(String eventName) {}
        @Override public void unsetProperty(String propertyName) {}
        @Override public void registerSuperProperties(Map<String, ?> superProperties) {}
        @Override public void flush(Function0<Unit> completion) {}
    }

    private final Context context = RuntimeEnvironment.getApplication();

    private List<String> track(String serverUrl) {
        RecordingTracker tracker = new RecordingTracker();
        // Shared preferences named "events" are opened with mode 0, which is Context.MODE_PRIVATE.
        AllowListEventFilter allowList = new AllowListEventFilter(context, "app", context.getSharedPreferences("events", 0),
            new LoopbackHttp(), serverUrl + "filter/", Runnable::run);
        // Lets any work the filter posted to the main looper finish before the first event is
        // tracked.
        shadowOf(Looper.getMainLooper()).idle();
        EventManager manager = new EventManager(tracker,
            List.of(new EventProcessor(), new TimeoutEventBuffer(5000), allowList));

        manager.trackEvent(new KeyCountEvent(2));
        // The reported type reaches the tracker under the name "EMPTY" when no allow list excludes
        // it.
        manager.reportEvent(SdkEvent.EventType.EMPTY);
        // a pending event that completes no held-back timed event is dropped by the buffer
        manager.trackEvent(new PendingEvent(1, 100));

        // The key count is always the first tracked event, so index 0 holds its properties in both
        // tests: only the key name mapped to 2.
        assertEquals(Map.of(KeyCountEvent.Companion.getKeyName(), 2), tracker.properties.get(0));
        return tracker.names;
    }

    @Test
    public void theServersAllowListDropsOtherEvents() throws Exception {
        LocalKeystoreServer server = new LocalKeystoreServer(0);
        server.allowEvents("KEY_COUNT");
        try {
            assertEquals(List.of("KEY_COUNT"), track(server.url()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutAnAllowListEveryKnownEventPasses() throws Exception {
        // Starting and then stopping a server gives a URL with nothing listening, so the
        // allow-list fetch fails.
        LocalKeystoreServer gone = new LocalKeystoreServer(0);
        String url = gone.url();
        gone.stop();

        assertEquals(List.of("KEY_COUNT", "EMPTY"), track(url));
    }
}
