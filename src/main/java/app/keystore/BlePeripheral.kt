package app.keystore

import com.assaabloy.mobilekeys.api.ble.RssiSensitivity

/** A device seen by the scan: its address, when it was seen, how near it is, and how it is updated from a scan. */
interface BlePeripheral {
    fun address(): String

    fun timing(): Timing

    fun proximity(): ReaderAdvertisement

    fun update(scanRecord: BleScanRecord, advertisement: ReaderAdvertisement, rssiSensitivity: RssiSensitivity)

    /** When the device was first and last seen, in the scan's clock (milliseconds). */
    class Timing(val firstSeenAt: Long) {
        private var lastSeenAt = firstSeenAt

        fun lastSeenAt(): Long = lastSeenAt

        // The same value as [lastSeenAt].
        fun lastSeen(): Long = lastSeenAt

        // Only the last-seen time changes. The timestamp is taken as given, even if it is older
        // than the current one.
        fun seenAt(timestamp: Long) {
            lastSeenAt = timestamp
        }
    }
}
