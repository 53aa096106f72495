package com.assaabloy.mobilekeys.api.internal.util;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

/** An internal failure, with its error code. */
public class ApiException extends Exception {
    private final InternalErrorCode errorCode;

    public ApiException(InternalErrorCode errorCode) {
        // The message is the code's name, e.g. "ENDPOINT_ERROR"; a null code throws
        // NullPointerException.
        super(errorCode.name());
        this.errorCode = errorCode;
    }

    public ApiException(InternalErrorCode errorCode, Throwable cause) {
        super(errorCode.name(), cause);
        this.errorCode = errorCode;
    }

    public InternalErrorCode getErrorCode() {
        return errorCode;
    }

    /** The error code, followed by the cause's message when there is a cause. */
    public String toDetailMessage() {
        Throwable cause = getCause();
        // The cause is written with its toString, e.g. "ENDPOINT_ERROR: java.io.IOException:
        // timeout".
        return cause == null ? errorCode.name() : errorCode.name() + ": " + cause;
    }
}
