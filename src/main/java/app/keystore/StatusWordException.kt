/*
 * Wraps an APDU StatusWord in a MobileKeysException. The error code is copied from a
 * MobileKeysException root cause when one is given; otherwise it is INTERNAL_ERROR.
 */
package app.keystore

import com.assaabloy.seos.access.apdu.StatusWord

class StatusWordException : com.assaabloy.mobilekeys.api.MobileKeysException {

    constructor(message: String, rootCause: com.assaabloy.mobilekeys.api.MobileKeysException, statusWord: StatusWord) :
            super(
                message,
                rootCause.getErrorCode(),
                rootCause,
                statusWord
            ) {
        this.statusWord = statusWord
    }

    /**
     * Passes no root cause, so the error code is INTERNAL_ERROR.
     */
    constructor(message: String, statusWord: StatusWord) : this(message, null as Throwable?, statusWord)

    constructor(message: String, rootCause: Throwable?, statusWord: StatusWord) :
            super(
                message,
                com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode.INTERNAL_ERROR,
                rootCause,
                statusWord
            ) {
        this.statusWord = statusWord
    }

    /**
     * Held here as well as passed to the superclass; getStatusWord returns this copy.
     */
    private val statusWord: StatusWord

    fun getStatusWord(): StatusWord {
        return statusWord
    }
}
