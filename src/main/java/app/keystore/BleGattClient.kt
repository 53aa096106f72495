/*
 * Opens GATT connections to BLE devices on top of BaseGattClient, and runs a method looked up by
 * reflection on each new BluetoothGatt handle before returning it. connect() asks the device for a
 * connection using the autoConnect setting from connectionOptions and the given callback, then
 * invokes that method on the result. MTU changes are only logged, connection priority requests are
 * ignored, and canRefresh reports false.
 */
package app.keystore

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context

import com.assaabloy.mobilekeys.api.ble.util.UuidPair

/**
 * Bluetooth Low Energy implementation of GATT Client.
 */
open class BleGattClient(
    context: Context,
    workThread: WorkThread,
    uuidPairs: Map<Int, UuidPair>,
    clientCallback: ClientCallback,
    connectionOptions: ConnectionOptions,
    connectionMode: ConnectionOptions.Mode
) :
    BaseGattClient(context, workThread, uuidPairs, clientCallback, connectionOptions, connectionMode) {
    private val log = LoggerProvider.getLogger(BleGattClient::class.java)

    override fun onMtuChanged(mtu: Int) {
        log.debug("mtu changed: {}", mtu)
    }

    override fun connect(
        bluetoothDevice: BluetoothDevice,
        callback: GattCallback,
    ): BluetoothGatt {
        val bluetoothGatt = bluetoothDevice.connectGatt(
            context,
            connectionOptions.autoConnect(),
            callback
        )
        // Runs after connectGatt returns and before the caller receives the handle, so the handle
        // is returned even when this call fails.
        invokeHiddenGattMethod(bluetoothGatt)
        return bluetoothGatt
    }

    override fun requestConnectionPriority(gatt: BluetoothGatt, connectionPriority: Int) {
        // A value of -1 is skipped with no log, and any other value only logs; the gatt handle is
        // never used.
        if (connectionPriority != -1) {
            log.debug("connection priority is unsupported on Android BLE clients, ignoring")
        }
    }

    override fun canRefresh(gatt: BluetoothGatt): Boolean {
        return false
    }

    // Looks up a non-public BluetoothGatt method by its encoded name and invokes it.
    private fun invokeHiddenGattMethod(gatt: BluetoothGatt) {
        try {
            // The method name comes from StringDecoder.decode, given three chars that are each a
            // provider value XORed with a fixed constant; getMethod with no parameter types finds
            // only a public method that takes no arguments.
            val method =
                gatt.javaClass.getMethod(
                    StringDecoder.decode(
                        "",
                        (DecodeKeySeed.value() xor 0x9c699738.toInt()).toChar(),
                        (DecodeKeyMask.value() xor 0x7f185ec0).toChar(),
                        (DecodeKeyShift.value() xor 0xe746d24c.toInt()).toChar()
                    )
                )
            method.invoke(gatt)
        } catch (ex: Exception) {
            log.debug("invoking hidden gatt method failed", ex)
        }
    }
}
