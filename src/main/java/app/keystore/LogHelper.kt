package app.keystore

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/** The SLF4J logger that [BackendFactory] writes a [DelegatingLogger]'s calls to, under the logger's name. */
class LogHelper(name: String) {
    /**
     * Looked up once, when the helper is made.
     */
    val logger: Logger = LoggerFactory.getLogger(name)
}
