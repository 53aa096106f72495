package com.elririx.claysdk.api.error

/**
 * An error of the Clay SDK itself; it always has a message.
 */
class ClayException(message: String) : Exception(message)
