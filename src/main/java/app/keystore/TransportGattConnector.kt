/*
 * Changes only how the GATT connection is opened. It keeps MtuGattConnector's MTU and priority
 * handling, but passes connectionOptions.transportFlags() as the transport argument of
 * connectGatt. This lets the options choose LE, BR/EDR or automatic transport.
 */
package app.keystore

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context

import com.assaabloy.mobilekeys.api.ble.util.UuidPair

open class TransportGattConnector(
    context: Context,
    workThread: WorkThread,
    uuidPairs: Map<Int, UuidPair>,
    clientCallback: ClientCallback,
    connectionOptions: ConnectionOptions,
    connectionMode: ConnectionOptions.Mode
) : MtuGattConnector(context,workThread,uuidPairs,clientCallback,connectionOptions,connectionMode) {

    override fun connect(bluetoothDevice: BluetoothDevice, callback: GattCallback): BluetoothGatt {
        return bluetoothDevice.connectGatt(
            context,
            connectionOptions.autoConnect(),
            callback,
            connectionOptions.transportFlags()
        )
    }
}
