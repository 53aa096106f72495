package com.assaabloy.mobilekeys.api.hce;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

/** Whether the phone can answer NFC readers now. */
public final class NfcSupportHelper {
    private NfcSupportHelper() {
    }

    /** The device has NFC host card emulation and NFC is on. */
    public static boolean isNfcHceEnabled(Context context) {
        // Checked first, so a device with NFC but without HCE answers false here.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)) {
            return false;
        }
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        // The adapter is null on devices without NFC, and isEnabled follows the user's NFC switch.
        return adapter != null && adapter.isEnabled();
    }
}
