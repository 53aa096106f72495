package com.oblevex.justinmobile.sdk.exceptions

/**
 * An error of a JustIN flow, by code: 400 generic, 402 bad or absent key, 406 link dropped,
 * 409 wrong service count, 412 unsupported version.
 */
class JustinException(private val errorCode: Int) : Exception("JustIN error $errorCode") {
    /**
     * This is the code given to the constructor. The message carries it too, e.g. "JustIN error
     * 406".
     */
    fun getErrorCode(): Int = errorCode
}
