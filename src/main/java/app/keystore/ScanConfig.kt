/*
 * Declares the settings that a scan and a reader session read for one lock service. They cover
 * retries and timeouts, protocol version and packet size, four signal thresholds, GATT
 * characteristic names, bonding, encryption, PHY, and the EOT payload. The interface holds no
 * logic, so an implementation supplies every value.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.ble.OpeningType

/** The reader settings of a lock service: timing, protocol, signal thresholds and GATT names. */
interface ScanConfig {
    val connectionTimeout: Int
    val isLowPower: Boolean
    val maxRetries: Int
    val localName: String
    val protocolVersion: Int
    val apduTimeout: Int
    val maxPacketSize: Int
    val txPowerThreshold: Int
    val rssiNearThreshold: Int
    val rssiCutoff: Int
    val rssiFarThreshold: Int

    fun getServiceCodes(): List<Int>
    fun getOpeningTypes(): Set<OpeningType>
    fun isRetryOnFailure(): Boolean
    fun getWriteCharacteristic(): String
    fun getCharacteristic(): String
    fun isBackgroundMode(): Boolean
    fun getFirmwareFilter(): String?
    fun getAlias(): String?
    fun getSecondaryName(): String?
    fun getScanTimeoutMillis(): Long
    fun isBondingRequired(): Boolean
    fun isEncryptionEnabled(): Boolean
    fun getEotPayload(): ByteArray
    fun getApduFragmentTimeout(): Int
    fun getDisconnectionTimeout(): Int
    fun getPreferredPhy(): Int
    fun getBondingMode(): Int
}
