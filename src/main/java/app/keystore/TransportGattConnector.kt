package app.keystore

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context

import com.assaabloy.mobilekeys.api.ble.util.UuidPair

open class TransportGattConnector(
    context: Context,
    threadHandler: WorkThread,
    uuidMap: Map<Int, UuidPair>,
    callback: ClientCallback,
    options: ConnectionOptions,
    settingsProvider: ConnectionOptions.Mode
) : MtuGattConnector(context,threadHandler,uuidMap,callback,options,settingsProvider) {

    override fun connect(bluetoothDevice: BluetoothDevice, callback: GattCallback): BluetoothGatt {
        return bluetoothDevice.connectGatt(
            context,
            connectionOptions.autoConnect(),
            callback,
            connectionOptions.transportFlags()
        )
    }
}
