package app.keystore

import org.slf4j.Logger

object LoggerProvider {
    var listener: LoggerSource? = null
    private val loggers: HashMap<String, Logger> = HashMap()

    @JvmStatic
    fun <T : Any> getLogger(clazz: Class<T>): Logger {
        val className = clazz.name
        loggers.computeIfAbsent(className) { ListenerLogger(clazz, listener) }
        return loggers[className]!!
    }

    @JvmStatic
    fun installListener(log4listener: LoggerSource) {
        listener = log4listener
    }
}
