package app.keystore

import org.bouncycastle.util.encoders.Base64

/** Stores a file system of chunks as one text: each chunk in Base64, separated by commas. */
object Base64Chunks {
    @JvmStatic
    fun encodeChunks(chunks: Array<ByteArray>): String = chunks.joinToString(",") { Base64.toBase64String(it) }

    /**
     * Base64 has no comma, so splitting gives back the chunks. Empty text gives no chunks.
     */
    @JvmStatic
    fun decodeCompact(text: String): Array<ByteArray> =
        if (text.isEmpty()) emptyArray() else text.split(',').map { Base64.decode(it) }.toTypedArray()
}
