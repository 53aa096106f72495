/*
 * Reports an unlock attempt's outcome through argument-less methods covering success, failure and
 * authentication states.
 */
package com.ellevex.sdk.common.events

interface UnlockCallback {
    fun verificationNeeded()
    fun notAuthenticated()
    fun invalidAuthToken()
    fun unlockSuccess()
    fun unlockFailed()
}
