package app.keystore

import android.content.Context
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration

/**
 * The peripheral role (the phone advertises and serves GATT to an enhanced-tap reader). Minimal here: it holds its
 * parts and state and runs no radio; part 6 (advertising and the GATT server) fills it in.
 */
class BleReaderSession(
    private val eventManager: WorkThread,
    private val readerListener: ReaderListener,
    private val connectionFlag: ConnectionFlag,
    private val mobileKeysChannel: SeosReaderChannel,
    private val monitorHolder: ResultMonitorHolder
) {
    var isReaderConnected = false
        private set
    var isNfcRequested = false
        private set
    var isStopPending = false
        private set

    fun startScanning(context: Context, scanConfiguration: ScanConfiguration) {}

    fun start() {}

    fun stop() {}

    fun stopWithCallback(callback: () -> Unit = {}) {
        eventManager.post(callback)
    }
}

/** Told of the readers that connect to the peripheral role. */
class ReaderListener
