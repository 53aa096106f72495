/*
 * Exception for HTTP failures; the single-argument constructor leaves the cause null.
 */
package app.keystore

class HttpException : Exception {
    constructor(message: String) : this(message, null)
    constructor(message: String?, cause: Throwable?) : super(message, cause)
}
