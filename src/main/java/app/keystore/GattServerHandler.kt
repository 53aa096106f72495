/*
 * Each callback that wants a reply is answered at once on the OS callback thread, through the
 * server passed to setServer. The event is then posted to workThread for the manager, so the reply
 * does not wait behind queued work. Connection changes map to connectDevice or
 * onDeviceDisconnected, and descriptor writes map to subscribe or unsubscribe. Characteristic
 * writes map to onWriteRequest and reads to onDeviceRead.
 */
package app.keystore

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile

/**
 * Hands the OS's GATT server callbacks to [manager] on [workThread], answering the requests that want an answer.
 * [onServiceAdded] runs at once, on the caller's thread: the server's start waits for it on the work thread.
 */
class GattServerHandler(
    private val workThread: WorkThread,
    private val manager: GattServerManager,
    private val onServiceAdded: (Int, BluetoothGattService) -> Unit
) : GattServerCallback() {
    /**
     * Stays null until setServer is called. While it is null, respond sends nothing, so requests
     * that arrive before then go unanswered.
     */
    private var server: BluetoothGattServer? = null

    fun setServer(server: BluetoothGattServer) {
        this.server = server
    }

    override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
        super.onConnectionStateChange(device, status, newState)
        // Only connected and disconnected are handled; other states fall through with nothing
        // posted.
        when (newState) {
            BluetoothProfile.STATE_CONNECTED -> workThread.post { manager.connectDevice(device) }
            BluetoothProfile.STATE_DISCONNECTED -> workThread.post { manager.onDeviceDisconnected(device) }
        }
    }

    override fun onDescriptorWriteRequest(
        device: BluetoothDevice, requestId: Int, descriptor: BluetoothGattDescriptor, preparedWrite: Boolean,
        responseNeeded: Boolean, offset: Int, value: ByteArray,
    ) {
        super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value)
        respond(device, requestId, responseNeeded)
        // Any value other than the disable value counts as a subscribe, whether
        // enable-notification or enable-indication. The descriptor itself is not checked.
        if (value.contentEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
            workThread.post { manager.onUnsubscribe(device) }
        } else {
            workThread.post { manager.onSubscribe(device, descriptor) }
        }
    }

    override fun onCharacteristicWriteRequest(
        device: BluetoothDevice, requestId: Int, characteristic: BluetoothGattCharacteristic, preparedWrite: Boolean,
        responseNeeded: Boolean, offset: Int, value: ByteArray,
    ) {
        super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value)
        // offset and preparedWrite are not passed on; the manager gets the value as one write.
        respond(device, requestId, responseNeeded)
        workThread.post { manager.onWriteRequest(device, value) }
    }

    override fun onCharacteristicReadRequest(
        device: BluetoothDevice, requestId: Int, offset: Int, characteristic: BluetoothGattCharacteristic,
    ) {
        super.onCharacteristicReadRequest(device, requestId, offset, characteristic)
        // A read is always answered with success, offset 0 and no value, whatever the
        // characteristic holds.
        respond(device, requestId, true)
        workThread.post { manager.onDeviceRead(device) }
    }

    /**
     * Unlike the other overrides, this one does not call super before posting.
     */
    override fun onMtuChanged(device: BluetoothDevice, mtu: Int) {
        workThread.post { manager.onMtuChanged(device, mtu) }
    }

    override fun onServiceAdded(status: Int, service: BluetoothGattService) {
        super.onServiceAdded(status, service)
        onServiceAdded.invoke(status, service)
    }

    private fun respond(device: BluetoothDevice, requestId: Int, needed: Boolean) {
        if (needed) server?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null)
    }
}
