/*
 * Wraps a BaseGattClient so that each BluetoothGatt callback is posted to workThread instead of
 * running on the thread the OS calls it on. A BleException thrown by a client handler becomes a
 * call to the client's onError with the same gatt.
 */
package app.keystore

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic

/** The GATT callback handed to connectGatt. */
abstract class GattCallback : BluetoothGattCallback()

/** Hands each GATT callback to [client] on [workThread]; a failed step goes to the client's onError. */
class WorkThreadGattCallback(private val workThread: WorkThread, private val client: BaseGattClient) : GattCallback() {
    /**
     * Only BleException is caught here; any other exception escapes the posted task on the work
     * thread.
     */
    private fun onWorkThread(gatt: BluetoothGatt, action: () -> Unit) = workThread.post {
        try {
            action()
        } catch (e: BleException) {
            client.onError(gatt, e)
        }
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) =
        onWorkThread(gatt) { client.onConnectionStateChange(gatt, status, newState) }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) =
        onWorkThread(gatt) { client.onServicesDiscovered(gatt, status) }

    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) =
        onWorkThread(gatt) { client.onDataReceived(gatt, value) }

    @Deprecated("Below Android 13")
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        // On the deprecated path the bytes are read from the characteristic now, before posting. A
        // null value drops the notification without reaching the client.
        val value = characteristic.value ?: return
        onWorkThread(gatt) { client.onDataReceived(gatt, value) }
    }

    override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) =
        onWorkThread(gatt) { client.onWriteComplete(gatt) }

    override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) =
        onWorkThread(gatt) { client.onMtuChanged(gatt, mtu, status) }
}
