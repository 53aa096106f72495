package com.assaabloy.mobilekeys.api;

/** Thrown when the device's eligibility for Mobile Keys cannot be determined. */
public class DeviceEligibilityException extends Exception {
    /**
     * This exception carries a message only, with no cause.
     */
    public DeviceEligibilityException(String message) {
        super(message);
    }
}
