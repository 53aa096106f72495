/*
 * Turns the system adapter's state into one of three status strings.
 */
package com.callavex

import android.bluetooth.BluetoothManager
import android.content.Context
import androidx.core.content.ContextCompat

fun getBluetoothStatus(context: Context): String {
  val bluetoothManager = ContextCompat.getSystemService(context, BluetoothManager::class.java)
  val bluetoothAdapter = bluetoothManager!!.adapter
  // A null adapter means the device has no Bluetooth, which gives "BLUETOOTH_UNSUPPORTED".
  if (bluetoothAdapter != null) {
    return if (bluetoothAdapter.isEnabled) "BLUETOOTH_ENABLED" else "BLUETOOTH_DISABLED";
  }
  return "BLUETOOTH_UNSUPPORTED";
}
