/*
 * Handles server-side GATT events by writing a debug log for each one: characteristic and
 * descriptor reads and writes, execute-write, notification-sent, service-added and
 * connection-state changes. None of these handlers sends a response to the device, and none
 * changes any state. Status and connection-state codes are turned into readable text through
 * GattErrors before they are logged.
 */
package app.keystore

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService

import com.assaabloy.mobilekeys.api.ble.util.GattErrors
import com.assaabloy.mobilekeys.common.tools.HexUtils

open class GattServerCallback : BluetoothGattServerCallback() {
    private val log = LoggerProvider.getLogger(GattServerCallback::class.java)

    override fun onCharacteristicReadRequest(
        device: BluetoothDevice,
        requestId: Int,
        offset: Int,
        characteristic: BluetoothGattCharacteristic,
    ) {
        // Only the characteristic and the offset are logged; device and requestId are not used.
        log.debug("characteristic read {}, offset {}", characteristic, offset)
    }

    override fun onCharacteristicWriteRequest(
        device: BluetoothDevice,
        requestId: Int,
        characteristic: BluetoothGattCharacteristic,
        preparedWrite: Boolean,
        responseNeeded: Boolean,
        offset: Int,
        value: ByteArray,
    ) {
        // The written bytes are logged as hex, together with the offset; preparedWrite and
        // responseNeeded are ignored.
        log.debug("characteristic write {}, offset {}", HexUtils.toHex(value), offset)
    }

    override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
        // newState goes through connectionStateToString and status through
        // gattConnectionStatusToMessage. This is a different converter from the
        // gattStatusToMessage used for notification and service events.
        log.debug(
            "{} connection state {}, {}", device.address, GattErrors.connectionStateToString(newState),
            GattErrors.gattConnectionStatusToMessage(status)
        )
    }

    override fun onDescriptorReadRequest(
        device: BluetoothDevice,
        requestId: Int,
        offset: Int,
        descriptor: BluetoothGattDescriptor,
    ) {
        log.debug("descriptor read {}, offset {}", descriptor, offset)
    }

    override fun onDescriptorWriteRequest(
        device: BluetoothDevice,
        requestId: Int,
        descriptor: BluetoothGattDescriptor,
        preparedWrite: Boolean,
        responseNeeded: Boolean,
        offset: Int,
        value: ByteArray,
    ) {
        log.debug("descriptor write {}")
    }

    override fun onExecuteWrite(
        device: BluetoothDevice,
        requestId: Int,
        execute: Boolean,
    ) {
        log.debug("execute write {}")
    }

    override fun onNotificationSent(device: BluetoothDevice, status: Int) {
        // The status is converted with gattStatusToMessage, and the device is left out of the log.
        log.debug("notification status {}", GattErrors.gattStatusToMessage(status))
    }

    override fun onServiceAdded(status: Int, service: BluetoothGattService) {
        // Only the converted status is logged; the added service itself does not appear in the
        // message.
        log.debug("service status {}", GattErrors.gattStatusToMessage(status))
    }

}
