package app.keystore

import java.nio.ByteBuffer
import java.util.UUID

/** The UUIDs and manufacturer data of the peripheral role's advertisements. */
object AdvertisementEncoder {
    fun uuidFor(base: String, counter: Int): UUID = UuidUtils.serviceUuid(base, counter)

    /**
     * Goes through toString, so it is serviceUuid applied to uuid.
     */
    fun secondaryUuid(uuid: UUID, counter: Int): UUID = UuidUtils.serviceUuid(uuid.toString(), counter)

    /** The key, each byte masked with the salt's byte at its place (the salt repeats). */
    fun manufacturerBytes(key: ByteArray, salt: ByteArray): ByteArray =
        ByteArray(key.size) { (key[it].toInt() xor salt[it % salt.size].toInt()).toByte() }

    /** The masked key, then the counter and the settings that the reader reads back, in that order. */
    fun secondaryPayload(
        key: ByteArray, salt: ByteArray, counter: Int, secondarySalt: ByteArray, payloadSize: Int, timeoutSeconds: Int,
        retryCount: Int, hasManufacturerData: Boolean, spare: Int, tag: Int, extra: Int
    ): ByteArray = ByteBuffer.allocate(payloadSize + 9)
        .put(manufacturerBytes(key, secondarySalt + salt).copyOf(payloadSize))
        .putShort(counter.toShort()).put(timeoutSeconds.toByte()).put(retryCount.toByte())
        .put((if (hasManufacturerData) 1 else 0).toByte()).put(spare.toByte()).put(tag.toByte())
        .putShort(extra.toShort())
        .array()
}

/** The big-endian bytes of a UUID. */
object UuidConverter {
    fun toBytes(uuid: UUID): ByteArray =
        ByteBuffer.allocate(16).putLong(uuid.mostSignificantBits).putLong(uuid.leastSignificantBits).array()
}

/** The UUID of index i of a base: the base with i added to its first group. */
object UuidUtils {
    fun serviceUuid(base: String, i: Int): UUID = UUID.fromString(base).let {
        // i << 32 adds to the top 32 bits, the first group, and overflow wraps within it. For
        // example, base 00000010-… with i = 1 gives 00000011-….
        UUID(it.mostSignificantBits + (i.toLong() shl 32), it.leastSignificantBits)
    }

    fun characteristicUuid(base: String, i: Int): UUID = serviceUuid(base, i)
}
