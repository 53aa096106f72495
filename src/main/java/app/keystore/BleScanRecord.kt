package app.keystore

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

/**
 * One scan result of a reader: address, RSSI, the advertisement bytes and the time it was heard. Records are taken
 * from a small pool by [obtain] and handed back by [recycle].
 */
class BleScanRecord private constructor() {
    private var address = ""
    private var rssi = 0
    private var bytes = ByteArray(0)
    private var timestampMs = 0L

    fun address(): String = address

    fun rssi(): Int = rssi

    fun timestamp(): Long = timestampMs

    /** The advertisement's service UUID (complete or incomplete 128-bit list) and local name, with this signal. */
    fun advertisement(): ReaderAdvertisement {
        var uuid: UUID? = null
        var name = ""
        var i = 0
        while (i < bytes.size) {
            val length = bytes[i].toInt() and 0xFF
            // A structure is its length byte followed by length bytes, at i+1 to i+length. A zero
            // length, or a structure running past the end, stops the parse.
            if (length == 0 || i + length >= bytes.size) break
            val type = bytes[i + 1].toInt() and 0xFF
            // The data skips the type byte. A length of 17 with type 0x07 gives 16 bytes of UUID.
            val data = bytes.copyOfRange(i + 2, i + 1 + length)
            when (type) {
                // 0x06 and 0x07 are the incomplete and complete 128-bit service UUID lists. Only a
                // list's first UUID is read, and the last such structure wins.
                0x06, 0x07 -> if (data.size >= 16) {
                    // The bytes are little-endian, so the first 8 bytes are the low half of the
                    // UUID.
                    val buffer = ByteBuffer.wrap(data, 0, 16).order(ByteOrder.LITTLE_ENDIAN)
                    val low = buffer.long
                    uuid = UUID(buffer.long, low)
                }
                // 0x08 and 0x09 are the shortened and complete local name.
                0x08, 0x09 -> name = String(data, Charsets.UTF_8)
            }
            i += length + 1
        }
        return ReaderAdvertisement(uuid, null, name, 0).also {
            it.timestamp = timestampMs
            it.rssi = rssi
        }
    }

    /**
     * The record must not be used after this. At most POOL_SIZE (8) records are kept, and the rest
     * are left to the garbage collector.
     */
    fun recycle() {
        synchronized(pool) {
            if (pool.size < POOL_SIZE) pool.add(this)
        }
    }

    companion object {
        private const val POOL_SIZE = 8
        private val pool = ArrayList<BleScanRecord>()

        fun obtain(address: String, rssi: Int, bytes: ByteArray, timestampMs: Long): BleScanRecord {
            val record = synchronized(pool) { pool.removeLastOrNull() } ?: BleScanRecord()
            record.address = address
            record.rssi = rssi
            // The array is kept, not copied, so the caller must not change it while the record is
            // in use.
            record.bytes = bytes
            record.timestampMs = timestampMs
            return record
        }
    }
}
