package com.assaabloy.seos.access.internal.util;

import java.io.ByteArrayOutputStream;

/** A byte buffer that TLV elements are written into. */
public class FluentOutputStream extends ByteArrayOutputStream {

    /**
     * Takes a byte; the inherited write keeps its low eight bits.
     */
    public void write(byte b) {
        super.write(b);
    }

    /**
     * Writes a BER length: one byte for a value below 0x80 when {@code size} is 1, else 0x80 | size followed by the
     * value in {@code size} big-endian bytes.
     */
    public void writeLength(int value, int size) {
        if (size == 1 && value < 0x80) {
            super.write(value);
            return;
        }
        super.write(0x80 | size);
        for (int shift = 8 * (size - 1); shift >= 0; shift -= 8) {
            // Only the low eight bits of each shift are written, so writeLength(0x123, 2) gives 82
            // 01 23 and writeLength(0xC8, 1) gives 81 C8.
            super.write(value >> shift);
        }
    }
}
