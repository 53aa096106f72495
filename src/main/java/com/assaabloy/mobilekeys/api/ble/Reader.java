package com.assaabloy.mobilekeys.api.ble;

import app.keystore.BlePeripheral;

/** A reader in range, as the scan sees it. */
public abstract class Reader implements BlePeripheral {
    /**
     * address() and proximity(), which the triggers use, come from BlePeripheral.
     */
    public abstract boolean isNetworkSupported();

    public abstract String networkAddress();

    public abstract boolean isEnhancedTapSupported();
}
