/*
 * Runs each queue operation as a task on executor, which by default has a single thread, so
 * inserts and uploads do not overlap. enqueue stores an event and starts an upload once the queue
 * holds a full batch. flush uploads what is queued, then calls completion.
 */
package app.keystore

import java.util.concurrent.Executor
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

/**
 * Queues the tracked analytics events in [eventStore] and posts them in batches (a JSON array) to the configured endpoint.
 * A batch leaves the queue only when the server accepts it.
 */
class EventDispatcher(
    private val config: AnalyticsConfig,
    private val deviceInfo: DeviceProperties,
    private val eventStore: EventStore,
    private val networkState: ConnectivityChecker,
    private val authSource: AuthorizationSource,
    private val sender: HttpEngine = OkHttpRequester(),
    private val executor: Executor = Executors.newSingleThreadExecutor()
) {
    fun enqueue(uuid: String, details: JSONObject) {
        executor.execute {
            // insertEvent answers the queued count. The 50th queued event starts a send, and so
            // does every insert after it while 50 or more stay queued.
            if (eventStore.insertEvent(uuid, details) >= BATCH_SIZE) send()
        }
    }

    fun flush(completion: () -> Unit) {
        executor.execute {
            send()
            completion()
        }
    }

    private fun send() {
        // Sends batch after batch until the queue is empty or the device is offline. A thrown
        // HttpException or a rejected response stops the loop and leaves that batch queued for the
        // next send.
        while (networkState.isConnected()) {
            val batch = eventStore.fetchEvents(BATCH_SIZE)
            if (batch.events.isEmpty()) return
            val headers = HashMap(config.headers)
            // headers is a fresh copy for each batch, so the Authorization entry never lands in
            // config.headers. A null authorization sends no such header.
            runBlocking { authSource.fetchAuthorization() }?.let { headers["Authorization"] = it.toString() }
            val response = try {
                sender.send(config.endpoint, batch.contentString, HttpEngine.HttpMethod.POST, headers)
            } catch (e: HttpException) {
                return
            }
            if (!response.isSuccess()) return
            batch.events.forEach { eventStore.deleteEvent(it.id) }
        }
    }

    companion object {
        const val BATCH_SIZE = 50
    }
}
