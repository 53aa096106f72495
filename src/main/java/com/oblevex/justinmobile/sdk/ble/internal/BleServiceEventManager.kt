package com.oblevex.justinmobile.sdk.ble.internal

import com.oblevex.justinmobile.obscured.ActionListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands the BLE service's GATT events to the registered listeners. A listener may unregister, or
 * another register, while an event is being handed on.
 */
internal object BleServiceEventManager {
    /**
     * Copy-on-write: broadcast iterates a snapshot, so a listener added or removed during delivery
     * takes effect from the next event.
     */
    private val listeners = CopyOnWriteArrayList<ActionListener>()

    fun addListener(listener: ActionListener) {
        // A listener registered twice still gets each event once.
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: ActionListener) {
        listeners.remove(listener)
    }

    fun broadcast(action: String, data: String?) {
        listeners.forEach { it.onAction(action, data) }
    }
}
