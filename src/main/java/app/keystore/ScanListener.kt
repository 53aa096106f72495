package app.keystore

/** Told by a scanner when it starts or stops and of each result. */
interface ScanListener {
    fun onScanStarted()

    fun onScanStopped()

    fun onScanResult(scanRecord: BleScanRecord)

    fun onScanStatusChanged(status: Int)

    fun onScanCycleCompleted()
}
