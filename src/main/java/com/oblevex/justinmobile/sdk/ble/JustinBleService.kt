/*
 * Holds at most one BluetoothGatt client at a time and turns its callbacks into action strings
 * posted to the main looper for BleServiceEventManager. connect opens the link and stores the
 * client. A successful connection publishes the connected action and starts service discovery.
 * Discovery, read and write results are published only on success, and a failed write drops the
 * link instead. disconnect leaves the stored client in place; close releases it and clears the
 * field.
 */
package com.oblevex.justinmobile.sdk.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.oblevex.justinmobile.obscured.HexUtils
import com.oblevex.justinmobile.sdk.ble.internal.BleServiceEventManager
import java.util.UUID

/**
 * The GATT link to one JustIN unit. Each GATT event is handed to BleServiceEventManager on the main
 * thread as one of the actions below; a read or changed value goes with it in hex.
 */
class JustinBleService(private val context: Context) {

    companion object {
        const val ACTION_GATT_CONNECTED = "com.oblevex.bluetooth.ACTION_GATT_CONNECTED"
        const val ACTION_GATT_DISCONNECTED = "com.oblevex.bluetooth.ACTION_GATT_DISCONNECTED"
        const val ACTION_GATT_SERVICES_DISCOVERED = "com.oblevex.bluetooth.ACTION_GATT_SERVICES_DISCOVERED"
        const val ACTION_DATA_AVAILABLE = "com.oblevex.bluetooth.ACTION_DATA_AVAILABLE"
        const val ACTION_DATA_WRITE_FINISHED = "com.oblevex.bluetooth.ACTION_DATA_WRITE_FINISHED"
        /**
         * These are the SBAPS reader and writer characteristics; getSupportedGattServices keeps
         * only the services that hold DATA_WRITER.
         */
        val DATA_READER: UUID = UUID.fromString("B6E60002-E2E3-BC82-4C72-929D0D29CA17")
        val DATA_WRITER: UUID = UUID.fromString("B6E60003-E2E3-BC82-4C72-929D0D29CA17")
    }

    /**
     * Posting through a main-looper handler makes listeners see every GATT event on one thread, in
     * the order it was posted, whatever thread the callback ran on.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var gatt: BluetoothGatt? = null

    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    private val gattCallback = object : BluetoothGattCallback() {
        // Only connected and disconnected are acted on; intermediate states such as connecting
        // publish nothing.
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Published before discovery, whose result may come back at once.
                broadcast(ACTION_GATT_CONNECTED)
                gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcast(ACTION_GATT_DISCONNECTED)
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // A failed discovery publishes nothing and leaves the link open.
            if (status == BluetoothGatt.GATT_SUCCESS) broadcast(ACTION_GATT_SERVICES_DISCOVERED)
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            // A failed write is not reported as finished; the link is dropped, and
            // onConnectionStateChange then publishes ACTION_GATT_DISCONNECTED.
            if (status == BluetoothGatt.GATT_SUCCESS) broadcast(ACTION_DATA_WRITE_FINISHED) else gatt.disconnect()
        }

        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // This reads the characteristic's value field from the older callback signature; a
                // null value is sent as the hex of zero bytes.
                broadcast(ACTION_DATA_AVAILABLE, HexUtils.toHexString(characteristic.value ?: ByteArray(0)))
            }
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            // Notifications share ACTION_DATA_AVAILABLE with reads, so a listener gets both the
            // same way.
            broadcast(ACTION_DATA_AVAILABLE, HexUtils.toHexString(characteristic.value ?: ByteArray(0)))
        }
    }

    /** Opens the GATT link to the device at this address; false when Bluetooth or the address is unusable. */
    fun connect(address: String): Boolean {
        // With no BluetoothManager or no adapter this returns false before the gatt field is
        // touched.
        val adapter = context.getSystemService(BluetoothManager::class.java)?.adapter ?: return false
        gatt = try {
            // autoConnect false asks for a direct connection; getRemoteDevice throws
            // IllegalArgumentException for a malformed address, which is caught below.
            adapter.getRemoteDevice(address).connectGatt(context, false, gattCallback)
        } catch (e: IllegalArgumentException) {
            null
        }
        // True only means the attempt started; the outcome arrives later through
        // onConnectionStateChange.
        return gatt != null
    }

    fun disconnect() {
        gatt?.disconnect()
    }

    fun close() {
        gatt?.close()
        // After this, reads, writes and service lookups return false or null until the next
        // connect.
        gatt = null
    }

    /** The discovered services that hold the SBAPS data writer; null before a link is open. */
    fun getSupportedGattServices(): List<BluetoothGattService>? =
        gatt?.services?.filter { it.getCharacteristic(DATA_WRITER) != null }

    /**
     * The older overload sends the value already stored in the characteristic; it returns false
     * when no link is open or the stack refuses the request.
     */
    @Suppress("DEPRECATION")
    fun writeCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean =
        gatt?.writeCharacteristic(characteristic) ?: false

    fun readCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean =
        gatt?.readCharacteristic(characteristic) ?: false

    /**
     * data stays null for every action except ACTION_DATA_AVAILABLE.
     */
    private fun broadcast(action: String, data: String? = null) {
        handler.post { BleServiceEventManager.broadcast(action, data) }
    }
}
