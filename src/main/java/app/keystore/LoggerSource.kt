/*
 * Contract for resolving an SLF4J logger for a given class.
 */
package app.keystore

import org.slf4j.Logger

interface LoggerSource {
    fun <T> resolveLogger(clazz: Class<T>): Logger
}
