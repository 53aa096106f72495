package app.keystore

import android.content.Context
import android.os.Handler
import com.assaabloy.mobilekeys.api.EventReceiver

/**
 * The SDK's in-process event bus, one per process. A receiver gets each dispatched event that is an instance of a
 * class it is registered for; delivery runs on the main thread, to the receivers registered at delivery time.
 */
class EventBroadcaster private constructor(context: Context) {
    private val mainHandler = Handler(context.mainLooper)
    private val registrations = mutableListOf<Pair<EventReceiver, Class<*>>>()

    fun register(receiver: EventReceiver, eventClass: Class<*>) {
        synchronized(registrations) {
            // Registering the same receiver and class twice adds nothing; receivers are compared
            // by identity.
            if (registrations.none { it.first === receiver && it.second == eventClass }) {
                registrations.add(receiver to eventClass)
            }
        }
    }

    fun unregister(receiver: EventReceiver, eventClass: Class<*>) {
        synchronized(registrations) {
            registrations.removeAll { it.first === receiver && it.second == eventClass }
        }
    }

    fun dispatch(event: Any) {
        mainHandler.post {
            // Receivers are copied under the lock, so onEvent may register or unregister without
            // breaking the iteration.
            val receivers = synchronized(registrations) {
                // A receiver registered for several matching classes still gets the event once.
                registrations.filter { it.second.isInstance(event) }.map { it.first }.distinct()
            }
            receivers.forEach { it.onEvent(event) }
        }
    }

    companion object {
        @Volatile
        private var instance: EventBroadcaster? = null

        @JvmStatic
        fun getInstance(context: Context): EventBroadcaster =
            instance ?: synchronized(this) {
                // Keeps the application context, so no activity is held for the life of the
                // process.
                instance ?: EventBroadcaster(context.applicationContext).also { instance = it }
            }
    }
}
