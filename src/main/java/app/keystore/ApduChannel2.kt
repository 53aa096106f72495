package app.keystore

/**
 * Interface for an APDU channel used to send commands.
 */
interface ApduChannel2 {
    fun transmitApdu(apdu: ByteArray): ByteArray

    fun close()

    val isOpen: Boolean

    val maxApduLength: Int
    val isReady: Boolean

    val atr: ByteArray?

    val readerName: String?
}
