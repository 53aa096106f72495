package com.assaabloy.mobilekeys.common.tools;

/** Hex text to bytes and back. */
public final class HexUtils {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexUtils() {
    }

    public static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xF undoes the sign extension of negative bytes, so (byte) 0xAB gives
            // "AB".
            out[2 * i] = DIGITS[(bytes[i] >> 4) & 0xF];
            out[2 * i + 1] = DIGITS[bytes[i] & 0xF];
        }
        return new String(out);
    }

    /** Bytes of a hex text of even length; a character that is no hex digit throws IllegalArgumentException. */
    public static byte[] toBytes(String hex) {
        // Checked up front so no half byte is dropped; a null text throws NullPointerException.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd length of hex text: " + hex.length());
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // The high digit comes first, so "1f" gives 0x1F; lower-case digits are accepted.
            out[i] = (byte) ((digit(hex.charAt(2 * i)) << 4) | digit(hex.charAt(2 * i + 1)));
        }
        return out;
    }

    private static int digit(char c) {
        int d = Character.digit(c, 16);
        if (d < 0) {
            throw new IllegalArgumentException("Not a hex digit: " + c);
        }
        return d;
    }
}
