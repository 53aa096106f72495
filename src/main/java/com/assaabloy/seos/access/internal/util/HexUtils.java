package com.assaabloy.seos.access.internal.util;

/** Hex text to bytes and back; the same conversion as {@link com.assaabloy.mobilekeys.common.tools.HexUtils}. */
public final class HexUtils {
    private HexUtils() {
    }

    /**
     * Delegates, so the output case, the accepted input and the exceptions are all the same.
     */
    public static byte[] toBytes(String hex) {
        return com.assaabloy.mobilekeys.common.tools.HexUtils.toBytes(hex);
    }

    public static String toHex(byte[] bytes) {
        return com.assaabloy.mobilekeys.common.tools.HexUtils.toHex(bytes);
    }
}
