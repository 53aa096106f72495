package com.assaabloy.mobilekeys.api.ble;

/** Scanning was asked for in the background while background scanning is not allowed. */
public class ServiceNotInForegroundException extends RuntimeException {
    /**
     * Unchecked, so callers of the scanning methods are not forced to catch it.
     */
    public ServiceNotInForegroundException(String message) {
        super(message);
    }
}
