package com.evdevio.mobilebadge.mbref.datatypes;

import com.evdevio.mobilebadge.mbref.utils.Crypt;

import java.util.Arrays;

public abstract class FixedLengthDataType implements IFixedLengthDataType{

    public static final int NUMBER_OF_ASCII_CHARACTERS_PER_BYTE = 1;

    protected byte[] data;

    /*
     * Creates a new dataType with the passed data and the length defined by the implementing dataType.
     * If there is more data in the array passed than necessary, the rest is cut off.
     */
    public FixedLengthDataType(byte[] data) {
        // getNumberOfBytes runs before the subclass constructor, so it must return a constant that
        // uses no instance fields.
        if (data.length < getNumberOfBytes())
            throw new IllegalArgumentException("There must be at least " + getNumberOfBytes() + " bytes");
        // Arrays.copyOf keeps only the first getNumberOfBytes bytes and copies them, so later
        // changes to the caller's array do not reach this value.
        setData(Arrays.copyOf(data, getNumberOfBytes()));
    }

    /*
     * Creates a new dataType with the passed hex string data, converted to a byte[].
     */
    public FixedLengthDataType(String data) {
        // Two hex characters per byte, so a two-byte type needs at least four, e.g. "1A2B".
        if (data.length() < 2 * getNumberOfBytes())
            throw new IllegalArgumentException("There must be at least " + 2 * getNumberOfBytes() + " ASCII characters");
        setData(Arrays.copyOf(Crypt.getAsByteArray(data), getNumberOfBytes()));
    }

    public void setData(String data) {
        this.data = Crypt.getAsByteArray(data);
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getAsByteArray() {
        // Returns the stored array itself, not a copy.
        return data;
    }

    public boolean equals(Object anObject) {
        return anObject instanceof FixedLengthDataType &&
               Arrays.equals(data, ((FixedLengthDataType) anObject).data);
    }

}
