package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.sdk.exceptions.JustinException
import java.io.ByteArrayOutputStream

/**
 * Reads and writes a key's files as a flat sequence of BER-TLV elements: the tag (more bytes follow
 * a first byte whose tag number bits are all set, each further byte but the last has bit 8 set), the
 * length (one byte below 0x80, else 0x81 to 0x83 and that many length bytes), the value.
 */
internal object KeyTagCodec {
    fun decode(data: ByteArray): Map<FileIdentifier, FileRecord> {
        val files = LinkedHashMap<FileIdentifier, FileRecord>()
        var i = 0
        // Running out of bytes inside an element is error 402, like any other malformed key.
        fun next(): Int = if (i < data.size) data[i++].toInt() and 0xFF else throw JustinException(402)
        while (i < data.size) {
            var tag = next()
            // All five low bits set marks a multi-byte tag; for example, 0x9F 0x1F gives tag
            // 0x9F1F.
            if (tag and 0x1F == 0x1F) {
                do {
                    val b = next()
                    tag = (tag shl 8) or b
                } while (b and 0x80 != 0)
            }
            var length = next()
            if (length and 0x80 != 0) {
                val count = length and 0x7F
                // An indefinite length (0x80) or more than three length bytes is refused; for
                // example, 0x82 0x01 0x2C means 300.
                if (count == 0 || count > 3) throw JustinException(402)
                length = 0
                repeat(count) { length = (length shl 8) or next() }
            }
            // Checked against the bytes left, so copyOfRange never reads past the end.
            if (length > data.size - i) throw JustinException(402)
            val id = FileIdentifier(tag)
            // A repeated tag replaces the earlier file but keeps the earlier file's place in the
            // order.
            files[id] = FileRecord(id, data.copyOfRange(i, i + length), emptyList(), false)
            i += length
        }
        return files
    }

    /**
     * Files are written in the map's order, as upper-case hex.
     */
    fun encode(files: Map<FileIdentifier, FileRecord>): String {
        val out = ByteArrayOutputStream()
        files.values.forEach { file ->
            val tag = file.identifier.tagId
            for (shift in 24 downTo 0 step 8) {
                // Leading zero bytes of the tag are skipped, but tag 0 still writes one byte; for
                // example, 0x9F1F writes 9F 1F.
                if (tag ushr shift != 0 || shift == 0) out.write(tag ushr shift)
            }
            val length = file.rawData.size
            when {
                // Shortest length form, the same forms decode accepts; for example, 200 bytes is
                // 81 C8.
                length < 0x80 -> out.write(length)
                length <= 0xFF -> { out.write(0x81); out.write(length) }
                length <= 0xFFFF -> { out.write(0x82); out.write(length shr 8); out.write(length) }
                else -> { out.write(0x83); out.write(length shr 16); out.write(length shr 8); out.write(length) }
            }
            out.write(file.rawData)
        }
        return HexUtils.toHexString(out.toByteArray())
    }
}
