package app.keystore

import android.os.Looper
import app.keystore.server.LocalKeystoreServer
import java.util.concurrent.Executor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EventManagerTest {
    private class RecordingTracker : AnalyticsTracker2 {
        val tracked = mutableListOf<Pair<String, Map<String, Any?>?>>()
        override fun trackEventWithProperties(eventName: String, properties: Map<String, Any?>?) {
            tracked += eventName to properties
        }
        override fun trackEvent(eventName: String) {}
        override fun unsetProperty(propertyName: String) {}
        override fun registerSuperProperties(properties: Map<String, Any?>) {}
        override fun flush(completion: () -> Unit) {}
    }

    private val context = RuntimeEnvironment.getApplication()

    private fun track(serverUrl: String): List<String> {
        val tracker = RecordingTracker()
        val allowList = EventStore3(
            context, "app", context.getSharedPreferences("events", 0), LoopbackHttp(), serverUrl + "filter/",
            Executor { it.run() }
        )
        shadowOf(Looper.getMainLooper()).idle()
        val manager = EventManager(tracker, listOf(EventProcessor(), TimeoutEventBuffer(), allowList))
        manager.trackEvent(KeyCountEvent(2))
        manager.reportEvent(ErrorKeys.EventType.EMPTY)
        manager.trackEvent(PendingEvent(1, 100))
        assertEquals(mapOf(KeyCountEvent.keyName to 2), tracker.tracked.first().second)
        return tracker.tracked.map { it.first }
    }

    @Test
    fun theServersAllowListDropsOtherEvents() {
        val server = LocalKeystoreServer(0)
        server.allowEvents("KEY_COUNT")
        try {
            assertEquals(listOf("KEY_COUNT"), track(server.url()))
        } finally {
            server.stop()
        }
    }

    @Test
    fun withoutAnAllowListEveryKnownEventPasses() {
        val gone = LocalKeystoreServer(0)
        val url = gone.url()
        gone.stop()

        // a pending event that completes no held-back timed event is dropped by the buffer
        assertEquals(listOf("KEY_COUNT", "EMPTY"), track(url))
    }
}
