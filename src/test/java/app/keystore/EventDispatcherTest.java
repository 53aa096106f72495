/*
 * Tests EventDispatcher's upload path against a LocalKeystoreServer, using a TreeMap-backed
 * EventStore as the queue. Events enter through enqueue and are read back in batches by
 * fetchEvents. They are posted through LoopbackHttp to the server's events URL and are gone from
 * rows once an upload succeeds. The connectivity check reads the connected field on every call,
 * and the executor runs each task inline, so a flush has finished by the time it returns.
 */
package app.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.keystore.server.LocalKeystoreServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kotlin.Unit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {
    /** The queue, in memory: DatabaseEventStore's SQL is hidden, so its queue stops at its first statement. */
    private static class MemoryEventStore implements EventStore {
        /**
         * Keys increase with each insert, so iterating the map, and therefore every batch, follows
         * insertion order; the key is also the id that deleteEvent receives.
         */
        final TreeMap<Integer, JSONObject> rows = new TreeMap<>();
        private int nextId = 1;

        /**
         * Returns the number of queued rows, not the new id. For example, after three inserts and
         * one delete the next insert has id 4 but returns 3.
         */
        @Override public int insertEvent(String customId, JSONObject properties) {
            rows.put(nextId++, properties);
            return rows.size();
        }

        @Override public EventBatch fetchEvents(int limit) {
            List<EventPayload> events = new ArrayList<>();
            for (Map.Entry<Integer, JSONObject> row : rows.entrySet()) {
                // Only the first limit rows in id order are taken; the loop walks past the
                // remaining rows without adding them.
                if (events.size() < limit) events.add(new EventPayload(row.getValue(), row.getKey(), ""));
            }
            // The batch's content is the JSON array text of the payloads' properties, in the same
            // order as events.
            JSONArray content = new JSONArray(events.stream().map(EventPayload::getEventProperties).collect(Collectors.toList()));
            return new EventBatch(events, content.toString(), new String[0]);
        }

        @Override public void deleteEvent(int id) {
            rows.remove(id);
        }

        /**
         * Custom ids and the limit are ignored, so every row belongs to the single batch stream.
         */
        @Override public void setCustomIds(String[] customIds) {}
        @Override public void setLimit(int limit) {}
        @Override public void removeCustomId(String customId) {}
    }

    private final LocalKeystoreServer server;
    private final MemoryEventStore queue = new MemoryEventStore();
    /**
     * Tests flip this flag between flushes, and the supplier passed to the dispatcher reads it on
     * every call.
     */
    private boolean connected = true;
    private final EventDispatcher dispatcher;

    public EventDispatcherTest() throws Exception {
        server = new LocalKeystoreServer(0);
        // Runnable::run makes the dispatcher's background work run on the calling thread, so the
        // assertions that follow a call see its result.
        dispatcher = new EventDispatcher(
            new AnalyticsConfig.Builder("app").setEndpoint(server.url() + "events").build(),
            new DeviceProperties(RuntimeEnvironment.getApplication()),
            queue, () -> connected, new NullAuthorizationSource(), new LoopbackHttp(), Runnable::run);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * optString gives an empty string for an event that has no "event" field, so such an event
     * shows up as "" rather than being skipped.
     */
    private List<String> names() {
        return server.events.stream().map(e -> e.optString("event")).collect(Collectors.toList());
    }

    private void enqueue(String name) throws Exception {
        // The name is also stored as the "event" property, which is how names() reads it back from
        // the server.
        dispatcher.enqueue(name, new JSONObject().put("event", name));
    }

    @Test
    public void flushPostsTheQueuedEventsAndEmptiesTheQueue() throws Exception {
        enqueue("a");
        enqueue("b");
        // Two events stay below the batch size, so enqueue alone posts nothing.
        assertEquals(List.of(), names());

        // A one-element array lets the lambda set the flag; the check right after flush shows the
        // completion ran synchronously.
        boolean[] done = {false};
        dispatcher.flush(() -> {
            done[0] = true;
            return Unit.INSTANCE;
        });

        assertTrue(done[0]);
        assertEquals(List.of("a", "b"), names());
        assertTrue(queue.rows.isEmpty());
    }

    @Test
    public void eventsStayQueuedWhileOfflineOrRefused() throws Exception {
        enqueue("a");
        connected = false;
        // While offline, the flush leaves the row queued. The server then refuses the next upload
        // with 503, which also keeps the row queued.
        dispatcher.flush(() -> Unit.INSTANCE);
        connected = true;
        server.nextUploadStatus = 503;
        dispatcher.flush(() -> Unit.INSTANCE);
        assertEquals(List.of(), names());
        assertEquals(1, queue.rows.size());

        // The refusal covers one upload only: this third flush posts "a".
        dispatcher.flush(() -> Unit.INSTANCE);
        assertEquals(List.of("a"), names());
    }

    @Test
    public void aFullBatchIsPostedWithoutFlush() throws Exception {
        // Reaching BATCH_SIZE queued events triggers the upload during the last enqueue, which
        // empties the queue without any flush.
        for (int i = 0; i < EventDispatcher.BATCH_SIZE; i++) enqueue("e" + i);

        assertEquals(EventDispatcher.BATCH_SIZE, server.events.size());
        assertTrue(queue.rows.isEmpty());
    }
}
