package app.keystore

import android.content.Context
import android.os.Build
import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.api.ble.util.UuidPair

/** Told how a GATT connection to a reader goes. */
interface ClientCallback {
    fun onConnected(device: BlePeripheral?, connectionAttempts: Int): Boolean

    fun onDisconnected(device: BlePeripheral?, state: SessionState)

    fun onFailed(device: BlePeripheral?, sessionState: SessionState)

    fun onStateChanged(state: SessionState)
}

/** Makes the GATT client of the central role. */
interface GattClientFactory {
    /**
     * [mode] says when the connection priority of [connectionOptions] is requested.
     */
    fun createGattClient(
        context: Context,
        workThread: WorkThread,
        uuidPairs: Map<Int, UuidPair>,
        listener: ClientCallback,
        connectionOptions: ConnectionOptions,
        mode: ConnectionOptions.Mode
    ): BaseGattClient
}

/** The GATT client that the platform version allows: transport and PHY from Android 8, transport from 6. */
class PlatformGattClientFactory : GattClientFactory {
    override fun createGattClient(
        context: Context,
        workThread: WorkThread,
        uuidPairs: Map<Int, UuidPair>,
        listener: ClientCallback,
        connectionOptions: ConnectionOptions,
        mode: ConnectionOptions.Mode
    ): BaseGattClient = when {
        // The first matching branch wins, so the branches go from the highest API level down. Each
        // class also covers the newer levels.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> GattConnector(context, workThread, uuidPairs, listener, connectionOptions, mode)
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> TransportGattConnector(context, workThread, uuidPairs, listener, connectionOptions, mode)
        else -> MtuGattConnector(context, workThread, uuidPairs, listener, connectionOptions, mode)
    }
}
