package com.assaabloy.mobilekeys.api;

/** What kind of failure a {@link MobileKeysException} reports. */
public enum MobileKeysApiErrorCode {
    /**
     * The only kind here, so every MobileKeysException carries this code.
     */
    INTERNAL_ERROR
}
