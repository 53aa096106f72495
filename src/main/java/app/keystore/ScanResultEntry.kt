/*
 * Represents a reader seen in scans as a Reader subclass. It keeps the latest advertisement and
 * timing that records each sighting. On each update the advertisement is replaced with a copy
 * carrying the scan's timestamp and the signal after the entry's filter. The entry itself is the
 * reader handed on.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator

/** A reader in the scan cache: its last advertisement, with the signal smoothed by [filter]. */
class ScanResultEntry(
    private val address: String,
    timestamp: Long,
    private var advertisement: ReaderAdvertisement,
    private val filter: SignalFilterCreator.SignalFilter
) : Reader() {
    private val timing = BlePeripheral.Timing(timestamp)

    /** The reader that is handed on to listeners and triggers. */
    val reader: Reader
        get() = this

    override fun address(): String = address

    override fun timing(): BlePeripheral.Timing = timing

    override fun proximity(): ReaderAdvertisement = advertisement

    override fun update(scanRecord: BleScanRecord, advertisement: ReaderAdvertisement, rssiSensitivity: RssiSensitivity) {
        timing.seenAt(scanRecord.timestamp())
        // A data class copy() keeps only the constructor fields, so timestamp and rssi start from
        // their defaults and are set here. This way the raw scan signal never reaches the stored
        // advertisement.
        this.advertisement = advertisement.copy().also {
            it.timestamp = scanRecord.timestamp()
            it.rssi = filter.filter(scanRecord.rssi())
        }
    }

    override fun isNetworkSupported(): Boolean = false

    override fun networkAddress(): String? = null

    override fun isEnhancedTapSupported(): Boolean = advertisement.config?.crossDeviceSupport == true

    override fun toString(): String = "Reader($address, ${advertisement.localName}, rssi ${advertisement.rssi})"
}
