/*
 * Holds one byte that can be set from a hex string, a byte array or a raw byte. Each setter writes
 * the single data field. Getters return that byte as it is or wrapped in a one-element array.
 */
package com.evdevio.mobilebadge.mbref.datatypes;

import com.evdevio.mobilebadge.mbref.utils.Crypt;

/**
 * These are some of the base data types. They have a number of ASCII characters and therefore bytes.
 */
public abstract class SingleByteDataType implements ISingleByteDataType {

    public static final int NUMBER_OF_ASCII_CHARACTERS_PER_BYTE = 1;

    protected byte data;

    public SingleByteDataType(String data) {
        setData(data);
    }

    public void setData(String data) {
        // Fewer than two characters cannot form one hex byte. Only the first parsed byte is kept,
        // so "0AFF" stores 0x0A.
        if (data.length() < 2) {
            throw new IllegalArgumentException("The string must contain at least 2 characters.");
        } else {
            this.data = Crypt.getAsByteArray(data)[0];
        }
    }

    public void setData(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("The byte[] cannot be null");
        }
        // Only the first element is used, and an empty array throws
        // ArrayIndexOutOfBoundsException.
        setData(data[0]);
    }

    public void setData(byte data) {
        this.data = data;
    }

    public byte getAsByte() {
        return data;
    }

    public byte[] getAsByteArray() {
        return new byte[]{getAsByte()};
    }

    /**
     * Only the stored byte is compared, so two different subclasses holding the same value are
     * equal.
     */
    public boolean equals(Object anObject) {
        return anObject instanceof SingleByteDataType && data == ((SingleByteDataType) anObject).data;
    }

    public int getNumberOfBytes() {
        return 1;
    }

}
