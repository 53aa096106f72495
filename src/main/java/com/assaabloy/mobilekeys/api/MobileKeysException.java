package com.assaabloy.mobilekeys.api;

/** A failure of a Mobile Keys call, with its error code. */
public class MobileKeysException extends Exception {
    private final MobileKeysApiErrorCode errorCode;

    /**
     * @param statusWord the status word that the failed exchange ended with; subclasses that know one keep it
     */
    public MobileKeysException(String message, MobileKeysApiErrorCode errorCode, Throwable cause,
                               com.assaabloy.seos.access.apdu.StatusWord statusWord) {
        // This class does not store the status word, only the message, cause and error code; a
        // subclass that needs it must keep it.
        super(message, cause);
        this.errorCode = errorCode;
    }

    public MobileKeysApiErrorCode getErrorCode() {
        return errorCode;
    }
}
