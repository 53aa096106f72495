package com.oblevex.justinmobile.obscured

import android.content.Context
import com.oblevex.justinmobile.sdk.ble.JustinBleService

/**
 * Tells which device versions this SDK speaks, and makes the key operation for one.
 */
internal object ProtocolVersionChecker {
    fun isSupported(version: String): Boolean =
        version.substringBefore('.').toIntOrNull() == ProtocolVersion.VERSION_BLE_2.major

    fun createOperation(
        version: String,
        context: Context,
        bleService: JustinBleService,
        callback: KeyOperationCallback,
        executionFlags: ExecutionFlags
    ): ActiveOperation? = if (isSupported(version)) KeyTransferOperation(bleService, callback, executionFlags) else null
}
