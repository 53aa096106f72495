/*
 * Sends characteristic-change packets to a connected device for a GATT server built on
 * GattServerManager, overriding its notify step.
 */
package app.keystore

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.content.Context
import org.slf4j.Logger

class GattNotifier : GattServerManager {
    private val logger: Logger = LoggerProvider.getLogger(GattNotifier::class.java)

    constructor(
        workThread: WorkThread,
        context: Context,
        callback: GattSessionCallback,
        advertiseParameters: AdvertiseParameters
    ) : super(workThread, context, callback, advertiseParameters)

    override fun notifyCharacteristic(
        gattServer: BluetoothGattServer,
        bluetoothDevice: BluetoothDevice,
        characteristic: BluetoothGattCharacteristic,
        packet: ByteArray
    ): Boolean {
        // Passing false asks for a notification rather than a confirmed indication. The call
        // returns an int status, and only 0, the success code, gives true, so any error status
        // yields false.
        return gattServer.notifyCharacteristicChanged(bluetoothDevice, characteristic, false, packet).also {
            logger.javaClass
        } == 0
    }

}
