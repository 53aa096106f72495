package app.keystore

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Resolves an SLF4J Logger for a provided class object.
 */
class SlfLoggerProvider : LoggerSource {
    override fun <T> resolveLogger(clazz: Class<T>): Logger {
        return LoggerFactory.getLogger(clazz)
    }
}
