package app.keystore

import com.assaabloy.mobilekeys.api.ble.BluetoothMode

/**
 * Holds a single listener and forwards Bluetooth mode changes to it.
 *
 * Call clearListener() to unsubscribe the listener.
 */
open class BluetoothModeNotifier {
    private var listener: ModeListener? = null

    /**
     * Set the listener to be notified of mode changes.
     *
     * @param listener The listener to notify when the Bluetooth mode changes.
     */
    fun setListener(listener: ModeListener) {
        this.listener = listener
    }

    /**
     * Notify the listener when the Bluetooth mode changes.
     *
     * @param oldMode The previous Bluetooth mode.
     * @param newMode The new Bluetooth mode.
     */
    fun notifyModeChanged(oldMode: BluetoothMode, newMode: BluetoothMode) {
        listener?.onModeChanged(oldMode, newMode)
    }

    /**
     * Notify the listener through [ModeListener.onCleared], if one is set.
     */
    fun notifyCleared() {
        listener?.onCleared()
    }

    /**
     * Clear the listener to stop notifying about Bluetooth mode changes.
     */
    fun clearListener() {
        listener = null
    }

    /**
     * Listener for Bluetooth mode changes.
     */
    interface ModeListener {
        /**
         * Called when the Bluetooth mode changes.
         *
         * @param oldMode The previous Bluetooth mode.
         * @param newMode The new Bluetooth mode.
         */
        fun onModeChanged(oldMode: BluetoothMode, newMode: BluetoothMode)

        /**
         * Called from [BluetoothModeNotifier.notifyCleared].
         */
        fun onCleared()
    }
}
