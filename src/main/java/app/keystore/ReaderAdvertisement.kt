package app.keystore

import com.assaabloy.mobilekeys.api.ble.OpeningType
import java.util.UUID

/** A reader's advertisement as parsed from a scan: its service, its signal settings, its name, and its signal now. */
data class ReaderAdvertisement(
    val uuid: UUID?,
    val config: AdvertisingConfig?,
    val localName: String,
    val advertiseOption: Int
) {
    /**
     * These two are not constructor properties, so copy(), equals and hashCode leave them out. A
     * copy starts at 0 and Int.MIN_VALUE.
     */
    var timestamp: Long = 0L
    /**
     * Starts below any near threshold above Int.MIN_VALUE. Without a config, state() is never
     * near.
     */
    var rssi: Int = Int.MIN_VALUE

    /** Near when the signal reaches the near threshold of the reader's settings. */
    fun state(): Proximity = Proximity(config != null && rssi >= config.rssiNearThreshold)

    class Proximity(private val near: Boolean) {
        fun isNear(): Boolean = near
    }
}

/** A reader's signal settings: thresholds in dBm, and what the reader supports. */
data class AdvertisingConfig(
    val txPowerLevel: Byte,
    val txPowerThreshold: Int,
    val rssiNearThreshold: Int,
    val rssiCutoff: Int,
    val rssiFarThreshold: Int,
    val shouldRepeat: Boolean,
    val crossDeviceSupport: Boolean,
    val isEndpointJoining: Boolean,
    val deviceTypes: Set<Int>?,
    val customServiceIds: Set<Int>?,
    val openingTypes: Set<OpeningType>
)
