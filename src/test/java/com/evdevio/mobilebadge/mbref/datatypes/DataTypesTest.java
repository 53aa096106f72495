/*
 * UInt16 is read big-endian and unsigned from either bytes or a hex string, and only its first two
 * bytes are used. Byte takes the first byte, and hex input shorter than the type throws
 * IllegalArgumentException.
 */
package com.evdevio.mobilebadge.mbref.datatypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class DataTypesTest {

    @Test
    public void hexStringAndBytesGiveTheSameUnsignedBigEndianUInt16() {
        assertEquals(new UInt16(new byte[]{0, 0x12}), new UInt16("0012"));
        // 0xABCD is 43981, above the signed short range, so the value is unsigned; lower-case hex
        // is accepted.
        assertEquals(0xABCD, new UInt16("abcd").getAsInt());
        // The third byte, 0x56, is ignored, exactly as the extra "56" in the hex form on the next
        // line is.
        assertEquals(0x1234, new UInt16(new byte[]{0x12, 0x34, 0x56}).getAsInt());
        assertEquals(0x1234, new UInt16("123456").getAsInt());
    }

    @Test
    public void hexStringsShorterThanTheTypeAreRejected() {
        assertThrows(IllegalArgumentException.class, () -> new UInt16("12"));
        assertThrows(IllegalArgumentException.class, () -> new Byte("A"));
    }

    @Test
    public void byteTakesTheFirstHexByte() {
        assertEquals((byte) 0xFE, new Byte("fe01").getAsByte());
    }
}
