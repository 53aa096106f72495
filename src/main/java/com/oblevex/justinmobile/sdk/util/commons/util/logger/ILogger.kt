/*
 * The three levels that LoggerFactory maps onto the Android log.
 */
package com.oblevex.justinmobile.sdk.util.commons.util.logger

interface ILogger {
    fun debug(message: String)
    fun info(message: String)
    fun warn(message: String)
}
