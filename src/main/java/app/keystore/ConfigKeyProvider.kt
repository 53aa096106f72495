package app.keystore

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The key changes whenever the name or endpoint changes. '+' and '/' become '-' and '_', and any
 * trailing '=' is dropped.
 */
object ConfigKeyProvider {
    /** One key per analytics configuration, usable in a file or table name. */
    fun fromServerConfig(config: AnalyticsConfig): String =
        digestMap(mapOf("name" to config.name, "endpoint" to config.endpoint))
            .replace('+', '-').replace('/', '_').trimEnd('=')

    /**
     * Always UTC with milliseconds. Each call makes a new formatter, since SimpleDateFormat is not
     * thread-safe.
     */
    fun formatTimestamp(time: Long): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(time))
}
