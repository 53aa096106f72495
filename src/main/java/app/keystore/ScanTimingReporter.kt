/*
 * Measures how long a scan session has run and reports the result as a SessionEvent. Starting a
 * scan records the start time and a formatted date on this instance and also writes them into the
 * intent as extras, so a resume can read them back from an intent. Stop and resume both measure
 * elapsed time against the current clock.
 */
package app.keystore

import android.content.Intent
import com.assaabloy.mobilekeys.api.MobileKeysApi
import java.text.SimpleDateFormat
import java.util.Date
import org.slf4j.Logger

class ScanTimingReporter : ScanEventListener {
    /**
     * Stays 0 until onScanStarted runs, so a stop before any start reports the whole current clock
     * value as the elapsed time.
     */
    private var startTimeMillis = 0L
    val logger: Logger = LoggerProvider.getLogger(ScanTimingReporter::class.java)
    private val startTimeExtra = StringDecoder.decodeWithTwoKeys(
            "",
            (CharMaskD.key() xor 0x7f185ea9).toChar(),
            (CharMaskA.key() xor 0xe746d24e.toInt()).toChar())
    private val dateExtra = StringDecoder.decodeWithThreeKeys(
            "",
            (CharMaskA.key() xor 0xe746d2a1.toInt()).toChar(),
            (CharKeySourceC.key() xor 0x9c699716.toInt()).toChar(),
            (CharMaskA.key() xor 0xe746d248.toInt()).toChar())
    private var lastScanDate = ""

    override fun onScanStarted(scanSessionId: String, extra: Intent) {
        startTimeMillis = System.currentTimeMillis()
        // Stored next to the date extra so onScanResumed can read both values back from the
        // intent.
        extra.putExtra(startTimeExtra, startTimeMillis)

        val sdf = SimpleDateFormat(
                StringDecoder.decodeWithThreeKeys(
                        "",
                        (CharKeySourceC.key() xor 0x9c6997ce.toInt()).toChar(),
                        (XorKeyB.key() xor 0x75697).toChar(),
                        (XorKeyB.key() xor 0x7563a).toChar())
        )
        // Formatted in the device's default locale and time zone.
        lastScanDate = sdf.format(Date())
        extra.putExtra(dateExtra, lastScanDate)

        reportTiming(startTimeMillis, scanSessionId, lastScanDate)
    }

    override fun onScanStopped(scanSessionId: String) {
        reportTiming(startTimeMillis, scanSessionId, lastScanDate)
    }

    // Prefers the timing stored in the intent and falls back to this instance's own values.
    override fun onScanResumed(scanSessionId: String, extra: Intent?) {
        if (extra != null) {
            val date = extra.getStringExtra(dateExtra)
            if (date != null) {
                // Only the date extra decides which branch runs; if the start-time extra is
                // missing, it defaults to 0.
                val timeMillis = extra.getLongExtra(startTimeExtra, 0)
                reportTiming(timeMillis, scanSessionId, date)
            } else {
                reportTiming(startTimeMillis, scanSessionId, lastScanDate)
            }
        } else {
            reportTiming(startTimeMillis, scanSessionId, lastScanDate)
        }
    }

    private fun reportTiming(startTime: Long, scanSessionId: String, date: String) {
        // Example: a scan started at 1000 ms and reported at 4500 ms gives 3500 ms elapsed.
        val elapsedMillis = System.currentTimeMillis() - startTime
        val sessionEvent = SessionEvent(date, scanSessionId,
                elapsedMillis)
        sessionEvent.toString()
        logger.javaClass
        val instance = MobileKeysApi.getInstance()
        // The event is forwarded only when the API is initialized and its mobile keys object is a
        // MobileKeysAdapter; otherwise the event is dropped.
        if (instance.isInitialized()) {
            val mobileKeys = instance.getMobileKeys()
            val adapter = mobileKeys as? MobileKeysAdapter
            adapter?.eventReporter()?.report(sessionEvent)
        }
    }
}
