package com.oblevex.justinmobile.obscured

internal object HexUtils {
    /**
     * Upper case, two digits per byte; for example, {0x0A, 0xFF} gives "0AFF".
     */
    fun toHexString(bytes: ByteArray): String = bytes.joinToString("") { "%02X".format(it) }
}

/**
 * Case does not matter; empty text counts as hex and decodes to no bytes.
 */
internal fun isHexString(text: String): Boolean =
    text.length % 2 == 0 && text.all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }

/**
 * Throws IllegalArgumentException when the text is not hex.
 */
internal fun hexStringToByteArray(text: String): ByteArray {
    require(isHexString(text)) { "Not a hex string" }
    return ByteArray(text.length / 2) { text.substring(2 * it, 2 * it + 2).toInt(16).toByte() }
}

internal object ListUtils {
    /** Equal when both hold the same flags in the same order. */
    fun areListsEqual(first: List<FileRecord.AccessFlag>, second: List<FileRecord.AccessFlag>): Boolean = first == second
}
