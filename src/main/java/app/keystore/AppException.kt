/*
 * Unchecked exception that carries only a message string.
 */
package app.keystore

class AppException(message: String) : RuntimeException(message)
