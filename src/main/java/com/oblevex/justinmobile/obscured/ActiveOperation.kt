package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.sdk.ble.JustinBleService
import com.oblevex.justinmobile.sdk.ble.internal.BleServiceEventManager
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.DigitalKey

/**
 * The key operation that runs once the lock's protocol version is known.
 */
internal interface ActiveOperation {
    fun start(digitalKey: DigitalKey)

    fun cancel()

    /**
     * Stays true after the operation has finished, since the key is never cleared.
     */
    fun isStarted(): Boolean
}

/**
 * Hands the digital key to the lock: writes it as command 1 to the SBAPS data writer, then reads the
 * lock's answer from the data reader, whose first byte is the response code. The link is closed and
 * the answer reported; a dropped link reports 406 with the key to retry with.
 */
internal class KeyTransferOperation(
    private val bleService: JustinBleService,
    private val callback: KeyOperationCallback,
    private val executionFlags: ExecutionFlags
) : ActiveOperation, ActionListener {
    private var digitalKey: DigitalKey? = null

    override fun isStarted(): Boolean = digitalKey != null

    override fun start(digitalKey: DigitalKey) {
        this.digitalKey = digitalKey
        // Registered before the write, so the write-finished event cannot be missed.
        BleServiceEventManager.addListener(this)
        val writer = characteristic(JustinBleService.DATA_WRITER)
        if (writer == null) {
            // 409 hands the key back as retryWith; a write that fails below passes null.
            finish { callback.reportError(JustinException(409), digitalKey) }
            return
        }
        // One frame: id 1, the key length in two bytes, then the key; for example, a 300-byte key
        // starts 01 01 2C.
        writer.value = CommandEncoder.encode(listOf(Command(1L, hexStringToByteArray(digitalKey.buildHexData()))))
        if (!bleService.writeCharacteristic(writer)) {
            finish { callback.reportError(JustinException(400), null) }
        }
    }

    override fun onAction(action: String, data: String?) {
        // Events are ignored while the execution is not active, so an inactive flow reports
        // nothing.
        if (!executionFlags.isActive()) return
        when (action) {
            JustinBleService.ACTION_DATA_WRITE_FINISHED -> {
                val reader = characteristic(JustinBleService.DATA_READER)
                // The answer is read only after the write has finished; no reader, or a refused
                // read, ends with 400.
                if (reader == null || !bleService.readCharacteristic(reader)) {
                    finish { callback.reportError(JustinException(400), null) }
                }
            }
            JustinBleService.ACTION_DATA_AVAILABLE ->
                finish { callback.reportResult(OpResultReport(data?.take(2) ?: "")) }
            JustinBleService.ACTION_GATT_DISCONNECTED ->
                finish { callback.reportError(JustinException(406), digitalKey) }
        }
    }

    override fun cancel() {
        // Only stops listening: the link stays open and nothing is reported.
        BleServiceEventManager.removeListener(this)
    }

    private fun characteristic(uuid: java.util.UUID) =
        bleService.getSupportedGattServices()?.singleOrNull()?.getCharacteristic(uuid)

    private fun finish(report: () -> Unit) {
        // The listener goes first, so the disconnect event that closing causes cannot report 406
        // on top of this report, which runs last.
        BleServiceEventManager.removeListener(this)
        bleService.disconnect()
        bleService.close()
        report()
    }
}
