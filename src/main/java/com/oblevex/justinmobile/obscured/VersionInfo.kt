package com.oblevex.justinmobile.obscured

/**
 * The BLE protocol generations; the major device version that each one speaks.
 */
internal enum class ProtocolVersion(val major: Int) {
    VERSION_BLE_2(2)
}

/**
 * The ids a lock identifies itself with.
 */
internal class LockIdentity(private val primaryId: String, private val secondaryId: String) {
    fun getPrimaryId(): String = primaryId

    fun getSecondaryId(): String = secondaryId
}

/**
 * The lock's protocol info read from the SBAPS data reader, in hex: the response code (one byte), the
 * device version (major and minor byte), then the lock's primary and secondary ids (four bytes each).
 * Input that is not hex or shorter than three bytes throws.
 */
internal class VersionInfo(private val data: String, val protocolVersion: ProtocolVersion) {
    /**
     * Parsed in the constructor, so bad input throws when the object is made, not when it is read.
     */
    private val bytes = hexStringToByteArray(data)

    init {
        require(bytes.size >= 3) { "Protocol info too short: $data" }
    }

    /**
     * Taken from the text, so the case of its letters is the input's.
     */
    fun getResponseCode(): String = data.substring(0, 2)

    /**
     * Bytes are signed: "010205" gives "2.5", but a byte of 0x81 shows as -127.
     */
    fun getDeviceVersion(): String = "${bytes[1]}.${bytes[2]}"

    fun getLockIdentity(): LockIdentity? =
        if (bytes.size < 11) null
        else LockIdentity(data.substring(6, 14), data.substring(14, 22))
}
