package app.keystore

/** The packets of a reader session over one GATT characteristic: what comes in is queued, what goes out is taken. */
interface CommunicationProfile {
    var mtu: Int

    fun accepts(peripheral: BlePeripheral): Boolean

    fun prepare()

    fun enqueue(packet: ByteArray)

    fun hasPacket(): Boolean

    fun nextPacket(): ByteArray

    fun close()

    // The GATT server's side of the same session: the reader writes packets in and is sent the packets that are out.
    var packet: ByteArray
        get() = nextPacket()
        set(value) = enqueue(value)

    /**
     * True while a packet waits to go out.
     */
    val isTransmit: Boolean
        get() = hasPacket()

    fun startTransfer() = prepare()

    fun finishTransfer() = close()

    /**
     * Every central may connect unless a profile decides otherwise.
     */
    fun canConnect(device: CentralDevice): Boolean = true
}

/** Told of the packets of a reader session and of how it ends. */
interface ReaderSessionListener {
    fun onScanReceived(packet: ByteArray)

    fun onFragmentReceived(packet: ByteArray)

    fun onEotReceived(disconnectCode: ByteArray)

    fun onTimeoutReceived(type: TimeoutType, interval: Long)
}

/** Makes the packet profile of one reader session over an APDU channel. */
interface CommunicationProfileFactory {
    fun create(options: ConnectionOptions, listener: ReaderSessionListener, workThread: WorkThread, channel: ApduChannel): CommunicationProfile
}

/** Makes a [ReaderPacketProfile] on a fresh copy of the channel for each session. */
class ReaderPacketProfileFactory(val value: Boolean) : CommunicationProfileFactory {
    /**
     * Options that are not a [ScanConfig], or that have no apduTimeout, get a timeout of 500.
     */
    override fun create(options: ConnectionOptions, listener: ReaderSessionListener, workThread: WorkThread, channel: ApduChannel): CommunicationProfile =
        ReaderPacketProfile(listener, workThread, channel.copy(), (options as? ScanConfig)?.apduTimeout?.toLong() ?: 500L)
}

/**
 * The only timeout kind that the sessions report.
 */
enum class TimeoutType { APDU }

/** How a session opened by BLE is routed. NONE: no opening is asked for. */
enum class OpeningRoute { NETWORK, NETWORK_WITH_BLE_FALLBACK, BLE, NONE }
