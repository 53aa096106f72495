package com.assaabloy.mobilekeys.api.hce;

import app.keystore.NfcKeyService;

/** The mobile keys' HCE service, which the reader connection controller switches on and off. */
public class HceService extends NfcKeyService {
}
