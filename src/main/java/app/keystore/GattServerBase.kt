package app.keystore

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothManager
import android.content.Context
import com.assaabloy.mobilekeys.api.ble.SessionState

/** The reader sessions that a GATT server serves: it makes them and is told how they go. */
interface GattSessionCallback {
    /** The packet profile for a reader that connects, or null when none may. */
    fun createProfile(device: CentralDevice): CommunicationProfile?

    fun onSessionState(state: SessionState)
}

/** A reader connected to the phone's GATT server, and whether it subscribed to the characteristic. */
class CentralDevice(private val address: String, val name: String?) {
    /**
     * This changes only through setSubscribed.
     */
    var isSubscribed = false
        private set

    fun address(): String = address

    fun setSubscribed(subscribed: Boolean) {
        isSubscribed = subscribed
    }
}

/** The GATT server's sessions while it runs: one profile per reader, and each reader's last state. */
class GattSessionStore(private val callback: GattSessionCallback) {
    private var running = false
    /**
     * Keyed by address: a reader's newer state replaces its older one. Cleared on stop, so a
     * restart begins empty.
     */
    private val lastStates = HashMap<String, SessionState>()

    fun start() {
        running = true
    }

    fun stop() {
        running = false
        lastStates.clear()
    }

    /** A reader may connect while the server runs. */
    fun isRegistered(address: String): Boolean = running

    /**
     * The callback is asked on every call; nothing is cached here.
     */
    fun findProfile(device: CentralDevice): CommunicationProfile? = callback.createProfile(device)

    fun saveState(device: CentralDevice, state: SessionState) {
        // A state saved after stop stays until the next stop.
        lastStates[device.address()] = state
    }

    fun setState(state: SessionState) = callback.onSessionState(state)
}

/** The phone's GATT server for the peripheral role; the OS's callbacks reach it on [workThread]. */
abstract class GattServerBase(
    val workThread: WorkThread,
    val context: Context,
    callback: GattSessionCallback,
    val advertiseParameters: AdvertiseParameters
) {
    val sessionStore = GattSessionStore(callback)

    /**
     * Throws NullPointerException where the system has no Bluetooth service.
     */
    val bluetoothManager: BluetoothManager
        get() = context.getSystemService(BluetoothManager::class.java)!!

    /**
     * The result of close is dropped.
     */
    fun reset() {
        close()
    }

    abstract fun close(): Boolean

    abstract fun onTimeout(force: Boolean)

    abstract fun startServer(): Boolean

    abstract fun notifyCharacteristic(
        gattServer: BluetoothGattServer, bluetoothDevice: BluetoothDevice,
        characteristic: BluetoothGattCharacteristic, packet: ByteArray
    ): Boolean

    abstract fun sendData(address: String, packet: ByteArray): Boolean
}
