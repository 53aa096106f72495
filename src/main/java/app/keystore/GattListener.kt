package app.keystore

import android.bluetooth.BluetoothGatt

/** Told of a failed step in a GATT connection. */
interface GattListener {
    fun onError(gatt: BluetoothGatt, exception: BleException)
}
