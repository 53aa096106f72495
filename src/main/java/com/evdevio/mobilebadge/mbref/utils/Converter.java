package com.evdevio.mobilebadge.mbref.utils;

/**
 * Conversions for the datatypes; hex strings are decoded by Crypt.getAsByteArray.
 */
public class Converter {

    /** The bytes as one unsigned big-endian number. */
    public static int convertByteArrayToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            // Example: {0x01, 0x00} gives 256; beyond four bytes only the last four are kept.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }
}
