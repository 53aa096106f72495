package com.assaabloy.seos.access.domain;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads tag-length-value elements (one-byte tags, BER lengths) from a stream. */
public class SeosInputStream extends FilterInputStream {

    public SeosInputStream(InputStream in) {
        // Wrapped so that the casts to DataInputStream below always hold.
        super(new DataInputStream(in));
    }

    /** The next element, or null at the end of the stream. */
    public SeosObject readObject() throws IOException {
        int tag = read();
        if (tag < 0) {
            return null;
        }
        int length = read();
        if (length > 0x80) {
            // In the long form, the low seven bits count the length bytes, e.g. 82 01 00 gives
            // 256.
            int size = length & 0x7F;
            length = 0;
            for (int i = 0; i < size; i++) {
                length = (length << 8) | ((DataInputStream) in).readUnsignedByte();
            }
        }
        byte[] value = new byte[length];
        ((DataInputStream) in).readFully(value);
        return new SeosObject(tag, value);
    }
}
