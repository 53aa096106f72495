package com.assaabloy.seos.access.domain;

/** One tag-length-value element. */
public final class SeosObject {
    private final int tag;
    private final byte[] value;

    public SeosObject(int tag, byte[] value) {
        this.tag = tag;
        // The array is kept as given, not copied, while getValue returns a fresh copy on each
        // call.
        this.value = value;
    }

    public int getTag() {
        return tag;
    }

    public byte[] getValue() {
        return value.clone();
    }
}
