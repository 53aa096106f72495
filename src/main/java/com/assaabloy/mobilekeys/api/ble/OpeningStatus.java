package com.assaabloy.mobilekeys.api.ble;

/** How an opening ended. */
public enum OpeningStatus {
    SUCCESS,
    BUSY,
    /**
     * BleSessionReport starts with this status until the session reports another.
     */
    BLUETOOTH_COMMUNICATION_FAILED,
    TIMED_OUT
}
