/*
 * Runs Bluetooth LE scans for lock service UUIDs and hands each result, with its RSSI raised by a
 * score, to the base scanner's dispatch on the worker thread. The base class drives it through
 * onActive and onInactive, which flip isActive and restart the scan, so startScan picks a new
 * ScanSettings mode from the configuration. startScan stores the callback that stopScan and
 * release later unregister. BleScanCallback reads each result, looks up a score from the
 * companion's RSSI thresholds, builds a pooled record and recycles it after dispatch.
 */
package app.keystore

import android.annotation.SuppressLint
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.ParcelUuid

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.ScanMode

import java.util.Collections
import java.util.TreeMap

import org.slf4j.Logger

/**
 * BLE scanner built on BluetoothLeScanner with ScanSettings/ScanFilter.
 * Reported RSSI values are raised by a score taken from fixed RSSI thresholds.
 */
open class PlatformBleScanner(
    context: Context,
    workerThread: WorkThread,
    callback: ScanListener,
    scanParameters: ScanConfiguration
) : BaseScanner(context, workerThread, callback, scanParameters) {

    /**
     * ScanSettings mode of the last scan that started; startScan compares it with the newly
     * resolved mode to decide whether to restart.
     */
    var scanMode: Int = 0
        private set
    var isActive: Boolean = false
        private set
    private var scanCallback: ScanCallback? = null

    /**
     * Read again on every access, so it can be null while Bluetooth is off; each caller handles
     * null.
     */
    private val bluetoothLeScanner: BluetoothLeScanner?
        // The adapter's BLE scanner
        get() = getBluetoothAdapter().getBluetoothLeScanner()

    private fun resolveScanMode(isActive: Boolean): Int {
        // The BLE scan mode
        val modeOption = scanConfiguration.scanMode()
        // Only these two modes are handled; any other makes the method throw
        // UnsupportedOperationException, which startScan catches and logs.
        if (modeOption == ScanMode.OPTIMIZE_PERFORMANCE) {
            return ScanSettings.SCAN_MODE_LOW_LATENCY
        }
        if (modeOption == ScanMode.OPTIMIZE_POWER_CONSUMPTION) {
            return if (isActive) {
                ScanSettings.SCAN_MODE_BALANCED
            } else {
                ScanSettings.SCAN_MODE_LOW_POWER
            }
        }

        throw UnsupportedOperationException(
            StringCipher.decode(
                "",
                (CipherSeed.seed() xor 0x75689).toChar(),
                (CipherSeed.seed() xor 0x75645).toChar(),
                (CipherMask.mask() xor 0x9c699735.toInt()).toChar()
            )
        )
    }

    /**
     * Under the power-saving option, this makes the next resolved mode SCAN_MODE_LOW_POWER instead
     * of SCAN_MODE_BALANCED.
     */
    override fun onInactive() {
        // The scan is no longer active
        isActive = false
        restartScan()
    }

    /**
     * Idle and standby leave the current scan unchanged.
     */
    override fun onIdle() = Unit

    override fun onStandby() = Unit

    override fun onActive() {
        isActive = true
        restartScan()
    }

    // Stops the scan
    override fun onStopScanning() {
        stopScan()
    }

    @SuppressLint("MissingPermission")
    override fun startScan(): Boolean {
        try {
            // Example: OPTIMIZE_POWER_CONSUMPTION with isActive true gives SCAN_MODE_BALANCED; if
            // the scan already runs in that mode, nothing restarts and false is returned.
            val newScanMode = resolveScanMode(isActive)

            // Precondition: not scanning, or scanning in another mode
            if (!isScanning() || newScanMode != scanMode) {
                // No scanner yet
                val scanner = bluetoothLeScanner ?: return false

                // The lock service UUIDs
                val lockServiceUuids = scanConfiguration.lockServiceCodeUuids()

                // ScanFilter.Builder
                val filterBuilder: ScanFilter.Builder =
                    scanConfiguration.scanFilterBuilder() ?: ScanFilter.Builder()

                // Build ScanFilter list
                val filters = lockServiceUuids.values.map { serviceCodeUuid ->
                    filterBuilder
                        .setServiceUuid(ParcelUuid(serviceCodeUuid.serviceUuid))
                        .build()
                }

                // ScanSettings
                val settings: ScanSettings =
                    scanConfiguration.scanSettings() ?: createScanSettingsBuilder(newScanMode).build()

                // The callback is stored before the scan starts, so stopScan can unregister it;
                // scanMode is updated only if startScan did not throw. When the configuration
                // supplies its own settings, scanMode still records the resolved mode, not the one
                // in those settings.
                val newCallback = BleScanCallback()
                scanCallback = newCallback
                scanner.startScan(filters, settings, newCallback)
                scanMode = newScanMode
                return true
            }

            // Already scanning in the requested mode
            return false
        } catch (e: SecurityException) {
            // Missing Bluetooth permission; the scan is reported as not started
        } catch (e: Exception) {
            // Any other failure also reports the scan as not started
            logger.error("scan not started", e)
        }
        // Reached only after a caught exception.
        return false
    }

    /**
     * A report delay of 0 asks for results one at a time through onScanResult instead of batches.
     */
    open fun createScanSettingsBuilder(scanMode: Int): ScanSettings.Builder {
        return ScanSettings.Builder()
            .setScanMode(scanMode)
            .setReportDelay(0L)
    }

    @SuppressLint("MissingPermission")
    @Throws(SecurityException::class)
    override fun stopScan(): Boolean {
        // Without a stored callback nothing is stopped; if the scanner is null, the callback is
        // kept for a later attempt. True is returned in every case.
        scanCallback?.let { callback ->
            bluetoothLeScanner?.let { scanner ->
                scanner.stopScan(callback)
                scanCallback = null
            }
        }
        return true
    }

    /**
     * Scanning must be off and Bluetooth enabled before a new scan may start.
     */
    override fun canStartScan(): Boolean {
        return isBluetoothEnabled() && !isScanning()
    }

    override fun release() {
        // The scan ends
        stopScan()
    }

    private inner class BleScanCallback : ScanCallback() {

        override fun onScanResult(callbackType: Int, scanResult: ScanResult) {
            // Result handling is moved onto workerThread, so dispatch runs there and not on the
            // callback's thread.
            workerThread.post {
                try {
                    val bluetoothDevice = scanResult.getDevice()
                    // Timestamps go from nanoseconds to milliseconds, e.g. 5000000000 becomes
                    // 5000.
                    val rssiScore = lookupScore(scanResult.getRssi())
                    val extendedDevice = BleScanRecord.obtain(
                        bluetoothDevice.getAddress(),
                        scanResult.getRssi() + rssiScore,
                        scanResult.getScanRecord()!!.getBytes(),
                        scanResult.getTimestampNanos() / 1000000
                    )
                    dispatchScanEvent(extendedDevice)
                    // The record is recycled as soon as dispatchScanEvent returns.
                    extendedDevice.recycle()
                } catch (e: SecurityException) {
                    // Device details are not accessible without Bluetooth permission
                }
            }
        }

        override fun onBatchScanResults(scanResults: MutableList<ScanResult>) {
            // Sorting the list in place by ascending RSSI posts the weakest results first; each
            // one is posted as its own task.
            Collections.sort(scanResults, rssiComparator)
            for (scanResult in scanResults) {
                workerThread.post {
                    try {
                        val bluetoothDevice = scanResult.getDevice()
                        val rssiScore = lookupScore(scanResult.getRssi())
                        val extendedDevice = BleScanRecord.obtain(
                            bluetoothDevice.getAddress(),
                            scanResult.getRssi() + rssiScore,
                            scanResult.getScanRecord()!!.getBytes(),
                            scanResult.getTimestampNanos() / 1000000
                        )
                        dispatchScanEvent(extendedDevice)
                        extendedDevice.recycle()
                    } catch (e: SecurityException) {
                        // Device details are not accessible without Bluetooth permission
                    }
                }
            }
        }

        /**
         * Every failure code leads to a restart.
         */
        override fun onScanFailed(errorCode: Int) {
            restartScan()
        }
    }

    /**
     * Held in the companion, so the thresholds, comparator and logger are shared by every scanner.
     */
    companion object RssiScoreLookup {
        private val logger: Logger = LoggerProvider.getLogger(RssiScoreLookup::class.java)

        // Thresholds (RSSI -> Score)
        private val rssiLevels = TreeMap<Int, Int>().apply {
            // lookupScore uses the key strictly below the RSSI: -50 maps to key -52 and score 7,
            // reported as -43; -43 maps to -46 and score 9; -71 maps to Int.MIN_VALUE and score 0.
            put(-43, 10)
            put(-46, 9)
            put(-49, 8)
            put(-52, 7)
            put(-55, 6)
            put(-58, 5)
            put(-61, 4)
            put(-64, 3)
            put(-67, 2)
            put(-70, 1)
            put(Int.MIN_VALUE, 0)
        }

        // RSSI comparator
        private val rssiComparator = Comparator<ScanResult> { a, b ->
            a.rssi - b.rssi
        }

        /**
         * Given an RSSI value, find the score from the closest lower key.
         */
        fun lookupScore(rssi: Int): Int =
            rssiLevels.lowerEntry(rssi).value
    }
}
