package com.assaabloy.mobilekeys.api.internal;

/** The SDK's internal failure kinds. */
public enum InternalErrorCode {
    /**
     * ApiException uses the constant's name as its message, so renaming one changes logs.
     */
    DATA_STORAGE_DECRYPTION_FAILED,
    DATA_STORAGE_ENCRYPTION_FAILED,
    ENDPOINT_ERROR,
    INTERNAL_ERROR
}
