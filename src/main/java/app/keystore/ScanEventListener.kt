/*
 * Callbacks for a scan session's start, stop and resume, keyed by session id; the intent passed on
 * resume is optional.
 */
package app.keystore

import android.content.Intent

interface ScanEventListener {
    fun onScanStarted(scanSessionId: String, extra: Intent)

    fun onScanStopped(scanSessionId: String)

    fun onScanResumed(scanSessionId: String, extra: Intent? = null)
}
