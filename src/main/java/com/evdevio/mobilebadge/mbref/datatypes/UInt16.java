/*
 * Two-byte value that keeps the first two bytes of a byte array, or of a hex string of at least
 * four characters. getAsInt converts them through Converter.
 */
package com.evdevio.mobilebadge.mbref.datatypes;

import com.evdevio.mobilebadge.mbref.utils.Converter;

public class UInt16 extends FixedLengthDataType implements IBaseDataType {

    public static final int NUMBER_OF_BYTES = 2;
    public static final int NUMBER_OF_CHARACTERS_ASCII = 2;
    public static final int NUMBER_OF_ASCII_CHARACTERS_PER_BYTE = 1;

    public UInt16(byte[] data) {
        super(data);
    }

    public UInt16(String data) {
        super(data);
    }

    public int getAsInt() {
        return Converter.convertByteArrayToInt(data);
    }

    /**
     * Runs from the superclass constructor before instance fields exist, so it returns the static
     * constant.
     */
    public int getNumberOfBytes() {
        return NUMBER_OF_BYTES;
    }
}
