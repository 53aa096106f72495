package app.keystore

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration

/**
 * The scan for readers as the central role drives it: started and stopped, made more or less active as readers come
 * near, and each result handed to [callback] on the work thread. Subclasses run the radio.
 */
abstract class BaseScanner(
    val context: Context,
    val workerThread: WorkThread,
    private val callback: ScanListener,
    val scanConfiguration: ScanConfiguration
) {
    /** Scanning was started and not stopped since. */
    @Volatile
    var isScanActive = false
        private set

    /** A stop is under way; results that still come in are not used. */
    @Volatile
    var isStopping = false
        private set

    abstract fun onInactive()

    abstract fun onIdle()

    abstract fun onStandby()

    abstract fun onActive()

    abstract fun onStopScanning()

    abstract fun startScan(): Boolean

    abstract fun stopScan(): Boolean

    abstract fun canStartScan(): Boolean

    abstract fun release()

    fun getBluetoothAdapter(): BluetoothAdapter =
        context.requireSystemService<BluetoothManager>().adapter

    fun isBluetoothEnabled(): Boolean = BleSupportHelper.isBleEnabled(context)

    fun isScanning(): Boolean = isScanActive

    /**
     * Clears a stop left from before and puts the scanner in standby. It does not start scanning.
     */
    fun initialize() {
        isStopping = false
        onStandby()
    }

    fun startScanning() {
        // The scan counts as active only when the subclass both allows it and starts it. Otherwise
        // the callback hears nothing.
        if (canStartScan() && startScan()) {
            isScanActive = true
            callback.onScanStarted()
        }
    }

    fun stopScanning() {
        // A second stop does nothing, so onScanStopped is reported once.
        if (isScanActive) {
            onStopScanning()
            isScanActive = false
            callback.onScanStopped()
        }
    }

    /** Stops the scan while the central role waits, idle. */
    fun stopIdleScan() {
        onIdle()
        stopScanning()
    }

    /** Starts the running scan again, so that it takes new settings. */
    fun restartScan() {
        // A scan that is not running is not restarted. If startScan fails, the scan is left
        // inactive without onScanStopped.
        if (isScanActive) {
            stopScan()
            isScanActive = false
            isScanActive = startScan()
        }
    }

    fun setBusy(busy: Boolean) {
        isStopping = busy
    }

    fun prepareShutdown() {
        stopScanning()
    }

    fun shutdown() {
        release()
    }

    fun onReadersInRange() = onActive()

    fun noReadersInRange() = onInactive()

    fun dispatchScanEvent(scanRecord: BleScanRecord) {
        callback.onScanResult(scanRecord)
    }
}
