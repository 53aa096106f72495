package com.oblevex.justinmobile.obscured

import android.os.SystemClock

/**
 * Time since the SDK's first use.
 */
internal object TimeUtils {
    /**
     * Taken when the object is first used, not at app start; elapsedRealtime also counts deep
     * sleep.
     */
    private val start = SystemClock.elapsedRealtime()

    fun elapsedSeconds(): Double = (SystemClock.elapsedRealtime() - start) / 1000.0
}
