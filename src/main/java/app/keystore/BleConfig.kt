/*
 * Fixed BLE settings that serve as both a scan config and connection options. Service codes come
 * from the constructor and the rest are constants, except the advertisement record, local name and
 * characteristic names, which are rebuilt each time they are read.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.ble.OpeningType
import java.util.UUID
import kotlin.collections.setOf

class BleConfig(private val serviceCodes: List<Int>) : ScanConfig, ConnectionOptions {
    override val connectionTimeout: Int = 2000
    override val isLowPower: Boolean = false
    /**
     * Each read builds a new record with a fresh random UUID, so a caller that needs a stable
     * identifier must keep one instance; the thresholds and opening types come from this class's
     * own members.
     */
    val advertisingRecord: ReaderAdvertisement
        get() {
            return ReaderAdvertisement(
                UUID.randomUUID(),
                AdvertisingConfig(
                    txPowerLevel = 1.toByte(),
                    txPowerThreshold = txPowerThreshold,
                    rssiNearThreshold = rssiNearThreshold,
                    rssiCutoff = rssiCutoff,
                    rssiFarThreshold = rssiFarThreshold,
                    shouldRepeat = false,
                    crossDeviceSupport = false,
                    isEndpointJoining = false,
                    deviceTypes = null,
                    customServiceIds = null,
                    openingTypes = getOpeningTypes()
                ),
                localName = "",
                advertiseOption = 0
            )
        }

    override fun getServiceCodes(): List<Int> = serviceCodes
    /**
     * Only proximity opening is offered, and advertisingRecord passes this set into its config.
     */
    override fun getOpeningTypes(): Set<OpeningType> = setOf(OpeningType.PROXIMITY)

    override val maxRetries: Int = 2
    override fun isRetryOnFailure(): Boolean = false
    /**
     * StringDecoder recomputes this from the key seeds on every access; the result is not stored.
     */
    override val localName: String
        get() = StringDecoder.decodeThreeKeys(
            "",
            (KeyMaskBeta.seed() xor 0xe746d228.toInt()).toChar(),
            (KeyMaskAlpha.seed() xor 0x7f185e45).toChar(),
            (KeyMaskGamma.seed() xor 0x9c699732.toInt()).toChar()
        )

    /**
     * Like getCharacteristic, this is built on each call from two seed-derived characters, and
     * both methods use the same second character.
     */
    override fun getWriteCharacteristic(): String = StringDecoder.decodeTwoKeys(
        "",
        (KeyMaskDelta.seed() xor 0x756b0).toChar(),
        (KeyMaskBeta.seed() xor 0xe746d24c.toInt()).toChar()
    )
    override fun getCharacteristic(): String = StringDecoder.decodeTwoKeys(
        "",
        (KeyMaskAlpha.seed() xor 0x7f185e52).toChar(),
        (KeyMaskBeta.seed() xor 0xe746d24c.toInt()).toChar()
    )

    override fun isBackgroundMode(): Boolean = false
    override fun getFirmwareFilter(): String? = null
    override val protocolVersion: Int = 302
    override fun getAlias(): String? = null
    override fun getSecondaryName(): String? = null
    override fun getScanTimeoutMillis(): Long = 1000

    override fun isBondingRequired(): Boolean = true
    override fun isEncryptionEnabled(): Boolean = true

    override val apduTimeout: Int = 500
    /**
     * Returns a new empty array on each call.
     */
    override fun getEotPayload(): ByteArray = ByteArray(0)
    override fun getApduFragmentTimeout(): Int = 100
    override fun autoConnect(): Boolean = false
    override fun physicalFlags(): Int = 0
    override fun shouldNegotiateMtu(): Boolean = true
    override fun transportFlags(): Int = 0
    override val maxPacketSize: Int = 2
    override fun getDisconnectionTimeout(): Int = 5000
    override fun getPreferredPhy(): Int = 0
    override fun getBondingMode(): Int = 0
    override fun getConnectionPriority(): Int = 0

    /**
     * These feed the AdvertisingConfig in advertisingRecord; that getter runs only when read, so
     * these values are set before it uses them.
     */
    override val txPowerThreshold: Int = -39
    override val rssiNearThreshold: Int = -65
    override val rssiCutoff: Int = -65
    override val rssiFarThreshold: Int = -75

}
