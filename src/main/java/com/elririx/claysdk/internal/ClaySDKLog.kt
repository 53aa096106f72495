/*
 * Sends a throwable to Android's error log, with its message or class name.
 */
package com.elririx.claysdk.internal

import android.util.Log

/**
 * The SDK's error log.
 */
object ClaySDKLog {
    @JvmStatic
    fun logError(tag: String, e: Throwable) {
        Log.e(tag, e.message ?: e.javaClass.simpleName, e)
    }
}
