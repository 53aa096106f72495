package app.keystore

/**
 * Interface for an APDU channel used to send commands.
 */
interface ApduChannel {
    fun transmitApdu(apdu: ByteArray): ByteArray

    fun close()

    fun isOpen(): Boolean

    fun getMaxApduLength(): Int
    fun isReady(): Boolean

    fun getAtr(): ByteArray?

    fun getReaderName(): String?

    fun copy(): ApduChannel
}
