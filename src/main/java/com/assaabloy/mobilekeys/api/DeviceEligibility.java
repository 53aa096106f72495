package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;

/** What this device supports for Mobile Keys. */
public final class DeviceEligibility {
    private final RssiSensitivity recommendedRssiSensitivity;
    private final boolean bleVerified;

    /**
     * Values are kept as given, and neither is checked for null.
     */
    public DeviceEligibility(RssiSensitivity recommendedRssiSensitivity, boolean bleVerified) {
        this.recommendedRssiSensitivity = recommendedRssiSensitivity;
        this.bleVerified = bleVerified;
    }

    /**
     * checkEligibility in MobileKeysApi always sets this to HIGH.
     */
    public RssiSensitivity recommendedRssiSensitivity() {
        return recommendedRssiSensitivity;
    }

    /** Whether this device model is known to open readers over BLE. */
    public boolean bleVerified() {
        return bleVerified;
    }
}
