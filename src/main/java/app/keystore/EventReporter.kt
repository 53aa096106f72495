package app.keystore

import com.assaabloy.mobilekeys.api.ble.BleSessionReport

/** Reports the timing of reader sessions to the analytics listener. */
class EventReporter(private val listener: SdkApi) {
    /**
     * This is 0 until startConnection runs, so a reportUnlock before it measures connectionMillis
     * from the epoch.
     */
    private var connectionStartedAt = 0L

    fun start() = listener.startSession()

    fun report() = listener.stopSession()

    fun startConnection() {
        connectionStartedAt = System.currentTimeMillis()
    }

    /** An opening over BLE has ended: its status and how long it took from connecting and from [scanTimestamp]. */
    fun reportUnlock(report: BleSessionReport, scanTimestamp: Long) {
        // One clock reading serves both durations. scanTimestamp must be a
        // System.currentTimeMillis value too.
        val now = System.currentTimeMillis()
        listener.trackEvent(
            BaseEvent(
                SdkEvent.EventType.DURATION,
                "status" to report.openingStatus.name,
                "connectionMillis" to now - connectionStartedAt,
                "sinceScanMillis" to now - scanTimestamp
            )
        )
    }
}
