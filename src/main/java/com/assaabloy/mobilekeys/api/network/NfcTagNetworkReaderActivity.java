package com.assaabloy.mobilekeys.api.network;

import android.app.Activity;

/**
 * Opens a network reader from an NFC tag. It only holds whether such openings are enabled.
 */
public class NfcTagNetworkReaderActivity extends Activity {
    /**
     * Volatile, so a change made on any thread is seen by all threads.
     */
    private static volatile boolean enabled;

    public static void setEnabled(boolean enabled) {
        NfcTagNetworkReaderActivity.enabled = enabled;
    }
}
