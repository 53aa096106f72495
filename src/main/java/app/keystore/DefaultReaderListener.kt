/*
 * Implements ScanEventListener with empty bodies, so every scan start, stop or resume call returns
 * at once with no effect.
 */
package app.keystore

import android.content.Intent
import org.slf4j.Logger

// Scan listener used below Android 10; it ignores the events.
class DefaultReaderListener : ScanEventListener {

    val logger: Logger = LoggerProvider.getLogger(javaClass)
    /**
     * Built when the listener is constructed, from two characters produced by xor-ing runtime
     * source values with fixed constants.
     */
    val tag: String = StringDecoder.decode("", (SeedSource.seed() xor 0x75631).toChar(), (MaskSource.mask() xor 0x9c699732.toInt()).toChar())

    override fun onScanStarted(scanSessionId: String, extra: Intent) {
    }

    override fun onScanStopped(scanSessionId: String) {
    }


    /**
     * Unlike onScanStarted, the resume extra may be null.
     */
    override fun onScanResumed(scanSessionId: String, extra: Intent?) {
    }

}
