/*
 * Extends BleGattClient with MTU and connection-priority handling. Before each request to the
 * stack it sets the matching SessionState, so the session records which reply it is waiting for.
 * It stores a negotiated MTU on the communication profile. It opens GATT with the configured
 * autoConnect flag.
 */
package app.keystore

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context

import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.api.ble.util.GattErrors
import com.assaabloy.mobilekeys.api.ble.util.UuidPair

import org.slf4j.Logger

open class MtuGattConnector (
    context: Context,
    workThread: WorkThread,
    uuidPairs: Map<Int, UuidPair>,
    clientCallback: ClientCallback,
    connectionOptions: ConnectionOptions,
    connectionMode: ConnectionOptions.Mode
) : BleGattClient(context,workThread,uuidPairs,clientCallback,connectionOptions,connectionMode) {

    private val logger: Logger = LoggerProvider.getLogger(MtuGattConnector::class.java)

    override fun onMtuChanged(mtu: Int) {
        // If communicationProfile is null, the new MTU is not recorded.
        communicationProfile?.mtu= mtu
    }

    override fun requestConnectionPriority(gatt: BluetoothGatt, connectionPriority: Int) {
        // A priority of -1 skips the request entirely and leaves the session state unchanged.
        if (connectionPriority == -1) return
        logger.debug("Requesting: {} priority", GattErrors.connectionPriorityToString(connectionPriority))
        setSessionState(SessionState.REQUEST_CONNECTION_PRIORITY)
        gatt.requestConnectionPriority(connectionPriority)
    }

    override fun connect(bluetoothDevice: BluetoothDevice, callback: GattCallback): BluetoothGatt {
        return bluetoothDevice.connectGatt(
            context,
            connectionOptions.autoConnect(),
            callback
        )
    }

    override fun canRefresh(gatt: BluetoothGatt): Boolean {
        if (!connectionOptions.shouldNegotiateMtu()) {
            return false
        }
        logger.debug("Sending MTU update request")
        // The state is set before the request, so it is already in place when the stack replies.
        // requestMtu returns false if the request could not be started.
        setSessionState(SessionState.REQUESTING_MTU_UPDATE)
        return gatt.requestMtu(517) // maximum allowed value of MTU
    }

}
