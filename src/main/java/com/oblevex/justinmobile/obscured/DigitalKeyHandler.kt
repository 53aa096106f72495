package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.sdk.model.DigitalKey

/**
 * The DigitalKeyHandler interface declares the methods needed to handle connections
 * to JUSTIN Units.
 */
internal interface DigitalKeyHandler {
  /**
   * Sets the JustinBluetoothDevice needed for this flow to be executed.
   */
  fun setDevice(justinBluetoothDevice: BleDevice)

  /**
   * Executes the functionality of this flow with the specified DigitalKey.
   * Results and errors are reported through the callback.
   */
  fun start(digitalKey: DigitalKey?, retryCount: Int, callback: KeyOperationCallback)

  /**
   * Cancels any in-progress operation.
   */
  fun cancel()

  /**
   * Step identifiers are two digit strings from 01 to 05.
   */
  companion object CONSTANTS {
    const val STEP_01: String = "01"
    const val STEP_02: String = "02"
    const val STEP_03: String = "03"
    const val STEP_04: String = "04"
    const val STEP_05: String = "05"
  }
}
