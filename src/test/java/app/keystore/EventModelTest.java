/*
 * Plain unit tests, run without Robolectric, on the event model. SingleEventFilter drops the
 * events whose per-event check returns null, and EventProcessor returns its input list unchanged.
 * TimeoutEventBuffer merges a pending event into the timed event it holds, and ProtocolError maps
 * key-agreement round counts onto event types.
 */
package app.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import kotlin.Pair;

public class EventModelTest {

    @Test
    public void aFilterDropsTheEventsItsPerEventCheckRejects() {
        // Returning the event keeps it and returning null drops it; the kept events come back in
        // their input order.
        SingleEventFilter keepKeyCounts = event -> event.getEventType() == SdkEvent.EventType.KEY_COUNT ? event : null;
        KeyCountEvent keyCount = new KeyCountEvent(2);
        List<SdkEvent> events = Arrays.asList(new EmptyEvent(), keyCount, new ErrorEvent());
        assertEquals(List.of(keyCount), keepKeyCounts.filter(events));
        assertEquals(events, new EventProcessor().filter(events));
    }

    @Test
    public void thePendingEventCompletesTheBufferedTimedEvent() {
        TimeoutEventBuffer buffer = new TimeoutEventBuffer(5000);
        // Seeds the buffer with a held DURATION event so that the next pending event can complete
        // it.
        buffer.setPending(new Pair<>(0L, new TimedEvent(SdkEvent.EventType.DURATION, 10L, 0, 0)));
        EmptyEvent other = new EmptyEvent();
        // The unrelated event passes through first. The pending event's two values, 4 and 3000,
        // then replace the held event's last two, which gives TimedEvent(DURATION, 10, 4, 3000).
        List<SdkEvent> out = toList(buffer.filter(Arrays.asList(other, new PendingEvent(4, 3000))));
        assertEquals(List.of(other, new TimedEvent(SdkEvent.EventType.DURATION, 10L, 4, 3000)), out);
        assertEquals(null, buffer.getPending());
        // With the held event cleared, a lone pending event completes nothing and yields an empty
        // result.
        assertEquals(List.of(), toList(buffer.filter(List.of(new PendingEvent(1, 1)))));
    }

    @Test
    public void protocolErrorsBeyondTwoKeyAgreementRoundsShareOneType() {
        // Round 2 gets a type whose name ends in "2" but that is not one of the enum's constants.
        // Rounds 3 and 9 both map to TOO_MANY_AKE.
        SdkEvent.EventType second = new ProtocolError(500, 2).getEventType();
        assertTrue(second.eventName().endsWith("2"));
        assertFalse(Arrays.asList(SdkEvent.EventType.values()).contains(second));
        assertEquals(SdkEvent.EventType.TOO_MANY_AKE, new ProtocolError(500, 3).getEventType());
        assertEquals(SdkEvent.EventType.TOO_MANY_AKE, new ProtocolError(500, 9).getEventType());
    }

    /**
     * filter returns an Iterable, and List.equals only matches another List, so the results are
     * copied before they are compared.
     */
    private static List<SdkEvent> toList(Iterable<SdkEvent> events) {
        List<SdkEvent> list = new java.util.ArrayList<>();
        events.forEach(list::add);
        return list;
    }
}
