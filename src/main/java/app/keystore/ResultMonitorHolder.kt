package app.keystore

/** The scan cache of the running central role, shared with the peripheral role. */
class ResultMonitorHolder {
    /**
     * Volatile, so the peripheral role sees the latest cache the central role has set.
     */
    @Volatile
    var monitor: FilteredScanner? = null
        private set

    fun updateResultMonitor(resultMonitor: FilteredScanner?) {
        monitor = resultMonitor
    }
}
