package com.assaabloy.mobilekeys.api;

import android.content.Context;
import android.content.pm.PackageManager;

import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;

import app.keystore.DeviceCheck;
import app.keystore.DeviceMatcher;
import app.keystore.EventBroadcaster;
import app.keystore.MobileKeysAdapter;
import app.keystore.ReaderController;
import app.keystore.ReaderControllerImpl;

/**
 * The entry to the SDK, one per process: {@link #initialize} builds the endpoint's {@link MobileKeys} and the
 * reader connection controller once, and every caller gets the same objects afterwards.
 */
public final class MobileKeysApi {
    private static final MobileKeysApi INSTANCE = new MobileKeysApi();

    private volatile MobileKeys mobileKeys;
    private volatile ReaderConnectionController readerConnectionController;

    private MobileKeysApi() {
    }

    public static MobileKeysApi getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        // Only mobileKeys is checked. It is assigned before the controller, so another thread may
        // see true while the controller is still null.
        return mobileKeys != null;
    }

    /**
     * Each call builds new objects and replaces the earlier ones. Callers holding the old ones
     * keep them.
     */
    public synchronized void initialize(Context context, ApiConfiguration apiConfiguration,
                                        ScanConfiguration scanConfiguration) {
        // The application context is used so that the objects built here do not hold on to an
        // Activity.
        Context application = context.getApplicationContext();
        mobileKeys = new MobileKeysAdapter(application, apiConfiguration.getApplicationId());
        readerConnectionController = new ReaderControllerImpl(application, scanConfiguration,
            new NfcParameters.Builder().build(),
            new ReaderController(new NetworkParameters.Builder().build(), EventBroadcaster.getInstance(application)));
    }

    /** The endpoint and its keys; null until {@link #initialize} has run. */
    public MobileKeys getMobileKeys() {
        return mobileKeys;
    }

    /** Scanning for readers and opening them; null until {@link #initialize} has run. */
    public ReaderConnectionController getReaderConnectionController() {
        return readerConnectionController;
    }

    /**
     * What this device supports: BLE is verified when the device has Bluetooth LE and its model is one that
     * {@link DeviceMatcher} knows.
     */
    public static DeviceEligibility checkEligibility(Context context) throws DeviceEligibilityException {
        return checkEligibility(context, new DeviceMatcher());
    }

    /**
     * This is package-private so a DeviceMatcher can be supplied. The shown path does not throw
     * DeviceEligibilityException.
     */
    static DeviceEligibility checkEligibility(Context context, DeviceMatcher matcher) {
        boolean bluetoothLe = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        boolean known = matcher.checkDevice() == DeviceCheck.Result.MATCHED;
        // Sensitivity is always HIGH. BLE counts as verified only when the device has the
        // Bluetooth LE feature and the matcher reports MATCHED.
        return new DeviceEligibility(RssiSensitivity.HIGH, bluetoothLe && known);
    }
}
