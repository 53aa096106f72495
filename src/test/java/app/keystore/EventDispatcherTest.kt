package app.keystore

import app.keystore.server.LocalKeystoreServer
import java.util.concurrent.Executor
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EventDispatcherTest {
    /** The queue, in memory: EventStore2's SQL is hidden, so its queue stops at its first statement. */
    private class MemoryEventStore : EventStore {
        val rows = sortedMapOf<Int, JSONObject>()
        private var nextId = 1

        override fun insertEvent(customId: String?, properties: JSONObject): Int {
            rows[nextId++] = properties
            return rows.size
        }

        override fun fetchEvents(limit: Int): EventPayload2 {
            val events = rows.entries.take(limit).map { EventPayload(it.value, it.key, "") }
            return EventPayload2(events, JSONArray(events.map { it.eventProperties }).toString(), arrayOf())
        }

        override fun deleteEvent(id: Int) {
            rows.remove(id)
        }

        override fun setCustomIds(customIds: Array<String>) {}
        override fun setLimit(limit: Int) {}
        override fun removeCustomId(customId: String) {}
    }

    private val server = LocalKeystoreServer(0)
    private val queue = MemoryEventStore()
    private var connected = true
    private val dispatcher = EventDispatcher(
        AuthRequest.Builder("app").setEndpoint(server.url() + "events").build(),
        DeviceProperties(RuntimeEnvironment.getApplication()),
        queue,
        object : ConnectivityChecker {
            override fun isConnected() = connected
        },
        NullAuthorizationSource(),
        LoopbackHttp(),
        Executor { it.run() }
    )

    @After
    fun stop() = server.stop()

    private fun names() = server.events.map { it.getString("event") }

    @Test
    fun flushPostsTheQueuedEventsAndEmptiesTheQueue() {
        dispatcher.enqueue("1", JSONObject().put("event", "a"))
        dispatcher.enqueue("2", JSONObject().put("event", "b"))
        assertEquals(emptyList<String>(), names())

        var done = false
        dispatcher.flush { done = true }

        assertTrue(done)
        assertEquals(listOf("a", "b"), names())
        assertTrue(queue.rows.isEmpty())
    }

    @Test
    fun eventsStayQueuedWhileOfflineOrRefused() {
        dispatcher.enqueue("1", JSONObject().put("event", "a"))
        connected = false
        dispatcher.flush {}
        connected = true
        server.nextUploadStatus = 503
        dispatcher.flush {}
        assertEquals(emptyList<String>(), names())
        assertEquals(1, queue.rows.size)

        dispatcher.flush {}
        assertEquals(listOf("a"), names())
    }

    @Test
    fun aFullBatchIsPostedWithoutFlush() {
        repeat(EventDispatcher.BATCH_SIZE) { dispatcher.enqueue("$it", JSONObject().put("event", "e$it")) }

        assertEquals(EventDispatcher.BATCH_SIZE, server.events.size)
        assertTrue(queue.rows.isEmpty())
    }
}
