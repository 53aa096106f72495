package com.assaabloy.mobilekeys.api.hce;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

/**
 * The mobile keys' HCE service, which the reader connection controller switches on and off. Minimal until part 6
 * (NFC) makes it the app.keystore.NfcKeyService that answers readers: it answers none.
 */
public class HceService extends HostApduService {
    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        return null;
    }

    @Override
    public void onDeactivated(int reason) {
    }
}
