/*
 * Connects a shared EventBroadcaster to one typed listener: registering stores the listener and
 * subscribes for eventClass, and each incoming event is passed with that listener to the
 * dispatcher.
 */
package app.keystore

import android.content.Context

import com.assaabloy.mobilekeys.api.EventReceiver

open class EventReceiverRegistry<ListenerType>(
    context: Context,
    private val eventClass: Class<*>,
    private val dispatcher: EventDispatcher<ListenerType>
) : EventReceiver {
    private val eventBroadcaster: EventBroadcaster
    private var listener: ListenerType? = null

    init {
        eventBroadcaster = EventBroadcaster.getInstance(context.applicationContext)
    }

    override fun onEvent(event: Any) {
        // Events that arrive before registration or after unregistering are dropped because
        // listener is null.
        listener?.let { dispatcher.dispatch(it, event) }
    }

    open fun registerReceiver(connectionListener: ListenerType) {
        listener = connectionListener
        eventBroadcaster.register(this, eventClass)
    }

    open fun unregisterReceiver() {
        listener = null
        eventBroadcaster.unregister(this, eventClass)
    }

    interface EventDispatcher<T> {
        fun dispatch(listener: T, event: Any?)
    }
}
