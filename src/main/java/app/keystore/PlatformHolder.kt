/*
 * Picks the scan listener for the running Android version once, on first access.
 */
package app.keystore

import android.os.Build

object PlatformHolder {
    val impl: ScanEventListener by lazy {
        // API 29 and above get ScanTimingReporter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ScanTimingReporter() else DefaultReaderListener()
    }
}
