package app.keystore

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import com.assaabloy.mobilekeys.api.ble.util.UuidPair

class GattConnector : TransportGattConnector {
    constructor(
        applicationContext: Context,
        threadHandler: WorkThread,
        connectionProvider: Map<Int, UuidPair>,
        connectionCallback: ClientCallback,
        applicationOptions: ConnectionOptions,
        connectionSettings: ConnectionOptions.Mode
    ) : super(applicationContext, threadHandler, connectionProvider, connectionCallback, applicationOptions, connectionSettings)

    override fun connect(bluetoothDevice: BluetoothDevice, callback: GattCallback): BluetoothGatt {
        return bluetoothDevice.connectGatt(
            context, connectionOptions.autoConnect(), callback,
            connectionOptions.transportFlags(), connectionOptions.physicalFlags()
        )
    }
}
