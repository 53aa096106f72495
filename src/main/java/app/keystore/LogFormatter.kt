package app.keystore

/**
 * A formatter determines how logs are represented. It also supplies the format for timestamps.
 */
interface LogFormatter {

    /**
     * Formats a timestamp.
     *
     * @param timeInMillis the time in milliseconds to format into a string
     *
     * @return the formatted timestamp
     */
    fun formatTimestamp(timeInMillis: Long): String?

    /**
     * Formats a log line.
     *
     * @param timeInMillis the time in milliseconds
     * @param level the level to format into a string
     * @param tag any included tag information
     * @param log the message to format
     *
     * @return the formatted line
     */
    fun formatLine(timeInMillis: Long, level: String, tag: String, log: String): String?
}
