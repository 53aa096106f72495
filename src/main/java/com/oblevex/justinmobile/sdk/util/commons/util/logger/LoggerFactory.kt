package com.oblevex.justinmobile.sdk.util.commons.util.logger

import android.util.Log

/**
 * Makes loggers that write to the Android log, tagged with the class name.
 */
object LoggerFactory {
    fun getLogger(type: Class<*>): ILogger = object : ILogger {
        // The tag is the simple class name without its package, e.g. "JustinBleService". It is
        // read once per logger.
        private val tag = type.simpleName

        override fun debug(message: String) {
            Log.d(tag, message)
        }

        override fun info(message: String) {
            Log.i(tag, message)
        }

        override fun warn(message: String) {
            Log.w(tag, message)
        }
    }
}
