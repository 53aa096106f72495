package com.assaabloy.mobilekeys.api.ble;

/** How strong a reader's signal must be before it counts as in range. */
public enum RssiSensitivity {
    /**
     * The only value, and the builder's default.
     */
    HIGH
}
