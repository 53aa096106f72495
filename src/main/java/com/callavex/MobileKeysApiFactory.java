/*
 * Exposes a MobileKeys API instance, its reader connection controller and the BLE scan
 * configuration to implementers.
 */
package com.callavex;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

public interface MobileKeysApiFactory {
    MobileKeys getMobileKeys();
    ReaderConnectionController getReaderConnectionController();
    ScanConfiguration getScanConfiguration();
}
