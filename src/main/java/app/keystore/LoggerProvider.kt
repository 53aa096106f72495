/*
 * Caches one logger per class name; each is built once with whatever listener is installed at that
 * moment.
 */
package app.keystore

import org.slf4j.Logger
import java.util.concurrent.ConcurrentHashMap

object LoggerProvider {
    var listener: LoggerSource? = null
    private val loggers: ConcurrentHashMap<String, Logger> = ConcurrentHashMap()

    @JvmStatic
    fun <T : Any> getLogger(clazz: Class<T>): Logger {
        val className = clazz.name
        // Entries are never removed, so the lookup below always finds one.
        loggers.computeIfAbsent(className) { ListenerLogger(clazz, listener) }
        return loggers[className]!!
    }

    @JvmStatic
    fun installListener(loggerSource: LoggerSource) {
        listener = loggerSource
    }
}
