/*
 * Receives SDK events through argument-less methods. Four success events each have a matching
 * failure event, and further methods signal an invalid tile id, missing internet, network errors
 * and SDK errors.
 */
package com.ellevex.sdk.common.events

interface IEventCallback {

    /**
     * Outgoing events
     */
    fun verificationCodeSent()
    fun codeVerificationSuccess()
    fun resolveTileSuccess()
    fun unlockSuccess()

    /**
     * Error handling
     */
    fun verificationCodeFailedSending()
    fun codeVerificationFailed()
    fun resolveTileFailed()
    fun unlockFailed()
    fun unlockedInvalidTileID()
    fun noInternet()
    fun networkError()
    fun sdkError()
}
