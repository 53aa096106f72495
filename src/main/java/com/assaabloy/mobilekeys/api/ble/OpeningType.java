package com.assaabloy.mobilekeys.api.ble;

/** How an opening was started. */
public enum OpeningType {
    /**
     * The only type; TapOpeningTrigger opens readers with it.
     */
    PROXIMITY
}
