package com.assaabloy.mobilekeys.api.ble;

/**
 * The builder defaults to OPTIMIZE_POWER_CONSUMPTION.
 */
public enum ScanMode {
    OPTIMIZE_PERFORMANCE,
    OPTIMIZE_POWER_CONSUMPTION
}
