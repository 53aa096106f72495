package app.keystore

import android.content.Context
import android.os.Build
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.SessionState
import java.util.UUID

/**
 * The peripheral role: the phone advertises its lock services and serves them over GATT, and an enhanced-tap reader
 * that connects is answered through [mobileKeysChannel] in the packet profile that [profileFactory] makes. A stop
 * asked for while a reader is connected waits until it has gone. The role pauses while the Bluetooth adapter is off.
 */
class BleReaderSession(
    private val workThread: WorkThread,
    private val readerListener: ReaderListener,
    private val profileFactory: ReaderPacketProfileFactory,
    private val mobileKeysChannel: SeosReaderChannel,
    private val monitorHolder: ResultMonitorHolder
) : GattSessionCallback, AdvertiserCallbackHandler, ReaderSessionListener {
    var isReaderConnected = false
        private set
    var isPrepared = false
        private set
    var isStopPending = false
        private set

    private var advertiser: BleAdvertiser? = null
    private var server: GattServerManager? = null
    private var options: ConnectionOptions? = null
    private var adapterReceiver: AdapterStateReceiver? = null
    private var running = false
    private var resumeWhenEnabled = false
    private var pendingCallback: () -> Unit = {}

    /** Prepares the advertiser and the GATT server for the configuration's lock services. */
    fun prepare(context: Context, scanConfiguration: ScanConfiguration) {
        // Only the first lock service gives the UUIDs. With none configured, nothing is prepared
        // and isPrepared stays false.
        val (index, lock) = scanConfiguration.lockServiceCodeUuids().entries.firstOrNull() ?: return
        // The indexes of all configured lock services are passed on.
        val ids = scanConfiguration.lockServiceCodeUuids().keys.toList()
        // The bases are advertised. For example, a service UUID whose first group is 00000005, at
        // index 2, gives the base 00000003 with the rest unchanged.
        val parameters = AdvertiseParameters(
            ids, baseOf(lock.serviceUuid, index).toString(), baseOf(lock.characteristicUuid, index).toString(),
            "00000000", ByteArray(4), ByteArray(4)
        )
        advertiser = AdvertiserFactory.create(context, workThread, parameters, scanConfiguration, this)
        server = if (Build.VERSION.SDK_INT >= 33) GattNotifier(workThread, context, this, parameters)
        else GattServerManager(workThread, context, this, parameters)
        options = scanConfiguration.getReaderConnectionParams()
        // A second prepare drops the first receiver, so adapter events are not handled twice.
        adapterReceiver?.unregister()
        adapterReceiver = AdapterStateReceiver(context, object : AdapterStateReceiver.AdapterStateListener {
            override fun onAdapterEnabled() {
                if (resumeWhenEnabled) start()
            }

            override fun onAdapterDisabled() {
                // Remembers whether the role was running, so that turning the adapter back on
                // resumes only a role that was on.
                resumeWhenEnabled = running
                stop()
            }
        }).apply { register() }
        isPrepared = true
    }

    fun start() {
        // A start cancels a stop that was waiting for the reader to leave.
        isStopPending = false
        // Before prepare there is no server, and start does nothing.
        val server = server ?: return
        // Starting twice does nothing.
        if (running) return
        running = true
        workThread.post { server.startServer() }
        advertiser?.start()
    }

    fun stop() {
        // Clears running so that the next start() goes ahead.
        running = false
        advertiser?.stop()
        workThread.post { server?.close() }
        // The session counts as disconnected at once, without waiting for the server to report it.
        isReaderConnected = false
    }

    fun stopWithCallback(callback: () -> Unit = {}) {
        // With a reader connected the stop waits, and onSessionState runs it with this callback on
        // disconnect or timeout. A later call replaces the waiting callback.
        if (isReaderConnected) {
            isStopPending = true
            pendingCallback = callback
            return
        }
        stop()
        workThread.post(callback)
    }

    override fun createProfile(device: CentralDevice): CommunicationProfile? =
        options?.let { profileFactory.create(it, this, workThread, mobileKeysChannel) }

    override fun onSessionState(state: SessionState) {
        when (state) {
            SessionState.CONNECTED -> isReaderConnected = true
            // A timeout ends the session like a disconnect, so it also runs a waiting stop.
            SessionState.DISCONNECTED, SessionState.TIMEOUT -> {
                isReaderConnected = false
                if (isStopPending) {
                    isStopPending = false
                    // isReaderConnected is false by now, so this stops at once.
                    stopWithCallback(pendingCallback)
                }
            }
            else -> {}
        }
    }

    /** Without the connectable advertisement no reader finds the server. */
    override fun onAdvertisingResult(primary: Boolean, started: Boolean) {
        if (!primary && !started) workThread.post { server?.close() }
    }

    /**
     * The session does not act on these packets itself.
     */
    override fun onScanReceived(packet: ByteArray) {}

    override fun onFragmentReceived(packet: ByteArray) {}

    override fun onEotReceived(disconnectCode: ByteArray) {}

    override fun onTimeoutReceived(type: TimeoutType, interval: Long) {
        workThread.post { server?.onTimeout(false) }
    }

    /** The base whose index [index] is [uuid] (UuidUtils adds the index to the first group). */
    private fun baseOf(uuid: UUID, index: Int) = UUID(uuid.mostSignificantBits - (index.toLong() shl 32), uuid.leastSignificantBits)
}

/** Told of the readers that connect to the peripheral role. */
class ReaderListener
