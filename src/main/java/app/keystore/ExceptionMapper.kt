package app.keystore

/** Names an exception for analytics: its class and its message. */
object ExceptionMapper {
    /**
     * A null message gives "Name: null".
     */
    fun map(exception: Exception): String = exception.javaClass.simpleName + ": " + exception.message
}
