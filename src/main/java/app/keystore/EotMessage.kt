package app.keystore

import com.assaabloy.mobilekeys.api.ble.OpeningStatus

/** A reader's end of transaction: a status byte (0: the opening succeeded) and the status data after it. */
class EotMessage(payload: ByteArray) {
    /**
     * An empty payload counts as success; any nonzero first byte maps to a Bluetooth failure.
     */
    val status: OpeningStatus =
        if (payload.isEmpty() || payload[0].toInt() == 0) OpeningStatus.SUCCESS else OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED
    val statusData: ByteArray = if (payload.isEmpty()) payload else payload.copyOfRange(1, payload.size)
}
