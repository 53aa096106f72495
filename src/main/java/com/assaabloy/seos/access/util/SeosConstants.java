package com.assaabloy.seos.access.util;

/** Constants of the credential applet. */
public final class SeosConstants {
    /** A proprietary (F-category) AID. */
    private static final byte[] SEOS_APPLET_AID = {(byte) 0xF0, 0x00, 0x00, 0x00, 0x01, 0x01};

    private SeosConstants() {
    }

    public static byte[] getSeosAppletAid() {
        // A copy on each call, so callers cannot change the shared AID.
        return SEOS_APPLET_AID.clone();
    }
}
