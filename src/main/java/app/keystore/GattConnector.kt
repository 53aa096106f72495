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
        connectionCallback: ConnectionCallback,
        applicationOptions: ConnectionOptions,
        connectionSettings: ConnectionOptions.Builder
    ) : super(applicationContext, threadHandler, connectionProvider, connectionCallback, applicationOptions, connectionSettings)

    override fun connect(bluetoothDevice: BluetoothDevice, callback: ConnectCallback): BluetoothGatt? {
        return bluetoothDevice.connectGatt(
            connectContext, connectionOptions.autoConnect(), callback,
            connectionOptions.transportFlags(), connectionOptions.physicalFlags()
        )
    }
}
