package app.keystore

/**
 * The packet framing of a reader session. Each packet is a header byte and a part of a message; the header's high
 * bit says more parts follow, its low bits the message type: [APDU] (a command, answered by the APDU channel with a
 * response sent back in parts of at most mtu - 3 bytes) or [EOT] (the reader ends the session, with its status).
 * A reader that sends nothing for [timeoutMillis] times the session out.
 */
class ReaderPacketProfile(
    private val listener: ReaderSessionListener,
    private val workThread: WorkThread,
    private val channel: ApduChannel,
    private val timeoutMillis: Long
) : CommunicationProfile {
    override var mtu: Int = DEFAULT_MTU
    private val received = java.io.ByteArrayOutputStream()
    private val outgoing = ArrayDeque<ByteArray>()
    /**
     * Posted while a message or an answer is pending, and removed in prepare and close.
     */
    private val timeout = Runnable { listener.onTimeoutReceived(TimeoutType.APDU, timeoutMillis) }

    override fun accepts(peripheral: BlePeripheral): Boolean = true

    override fun prepare() {
        workThread.remove(timeout)
        if (!channel.isOpen()) channel.getAtr()
    }

    override fun enqueue(packet: ByteArray) {
        listener.onFragmentReceived(packet)
        // An empty packet is still reported to the listener but is otherwise ignored.
        if (packet.isEmpty()) return
        val header = packet[0].toInt() and 0xFF
        // The header byte is dropped. Payloads build up until a packet without MORE ends the
        // message.
        received.write(packet, 1, packet.size - 1)
        if (header and MORE != 0) {
            // The next part must arrive within timeoutMillis.
            workThread.postDelayed(timeout, timeoutMillis)
            return
        }
        val message = received.toByteArray()
        // Reset before dispatch, so the next message starts empty even if the channel throws.
        received.reset()
        if (header and TYPE_MASK == EOT) {
            listener.onEotReceived(message)
            return
        }
        val response = channel.transmitApdu(message)
        // Example: with mtu 23, each packet carries 23 - 3 - 1 = 19 bytes, so a 40-byte response
        // goes out as 19, 19 and 2, the first two with MORE set. The minimum of 1 keeps a tiny mtu
        // from looping forever.
        val size = maxOf(1, mtu - ATT_HEADER - 1)
        var offset = 0
        // do-while, so an empty response still sends one packet holding only the header.
        do {
            val end = minOf(response.size, offset + size)
            val more = if (end < response.size) MORE else 0
            outgoing.addLast(byteArrayOf((more or APDU).toByte()) + response.copyOfRange(offset, end))
            offset = end
        } while (offset < response.size)
        workThread.postDelayed(timeout, timeoutMillis)
    }

    override fun hasPacket(): Boolean = outgoing.isNotEmpty()

    /**
     * Each packet is handed to the listener as it leaves the queue.
     */
    override fun nextPacket(): ByteArray = outgoing.removeFirst().also { listener.onScanReceived(it) }

    override fun close() {
        workThread.remove(timeout)
        outgoing.clear()
        channel.close()
    }

    companion object {
        const val APDU = 0x00
        const val EOT = 0x01
        const val MORE = 0x80
        private const val TYPE_MASK = 0x7F
        private const val ATT_HEADER = 3
        private const val DEFAULT_MTU = 23
    }
}
