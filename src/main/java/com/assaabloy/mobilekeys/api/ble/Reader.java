package com.assaabloy.mobilekeys.api.ble;

/** A reader in range, as the scan sees it. */
public abstract class Reader {
    public abstract boolean isNetworkSupported();

    public abstract String networkAddress();

    public abstract boolean isEnhancedTapSupported();
}
