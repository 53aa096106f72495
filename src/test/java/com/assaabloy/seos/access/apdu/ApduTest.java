/*
 * Round-trips a select command through SeosApduFactory and ApduCommand.parse, reads status words
 * from ApduResult, and checks the hex and length encoding helpers. Every expectation is written as
 * a hex string through HexUtils, so the last test also pins that helper's own rules.
 */
package com.assaabloy.seos.access.apdu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import org.junit.Test;

public class ApduTest {

    @Test
    public void aSelectCommandCarriesItsAidAndOtherCommandsAreNoSelect() {
        byte[] aid = HexUtils.toBytes("F00102030405");
        // The command is built, turned into bytes and parsed back, so the factory and the parser
        // must agree on the byte layout.
        ApduCommand select = ApduCommand.parse(SeosApduFactory.selectAidCommand(aid).toBytes());
        // The six-byte AID follows its length 06 in the expected bytes, with one more byte after
        // it.
        assertEquals("00A4040006F0010203040500", HexUtils.toHex(select.toBytes()));
        assertTrue(select.isSelectAid());
        assertArrayEquals(aid, select.getData());

        ApduCommand read = ApduCommand.parse(HexUtils.toBytes("00B0000010"));
        assertFalse(read.isSelectAid());
        // A command without a data field parses to an empty data array, not null.
        assertEquals(0, read.getData().length);
        // Input too short for a header, and input that declares six data bytes but holds two, both
        // fail with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ApduCommand.parse(HexUtils.toBytes("00A4")));
        assertThrows(IllegalArgumentException.class, () -> ApduCommand.parse(HexUtils.toBytes("00A4040006F001")));
    }

    @Test
    public void theStatusWordIsTheResultsLastTwoBytes() {
        // Only the last two bytes are read for the status word, so the leading 0102 payload does
        // not affect it.
        assertEquals(StatusWord.NO_ERROR, new ApduResult(HexUtils.toBytes("01029000")).status());
        assertEquals(StatusWord.FILE_NOT_FOUND, new ApduResult(StatusWord.FILE_NOT_FOUND.toBytes()).status());
        // A two-byte code outside the enum's known words maps to UNKNOWN, and so does a one-byte
        // result too short to hold a status word.
        assertEquals(StatusWord.UNKNOWN, new ApduResult(HexUtils.toBytes("6A80")).status());
        assertEquals(StatusWord.UNKNOWN, new ApduResult(new byte[] {(byte) 0x90}).status());
    }

    @Test
    public void hexAndLengthsEncode() {
        // An odd number of digits and non-hex characters are rejected, while lowercase digits are
        // accepted.
        assertThrows(IllegalArgumentException.class, () -> HexUtils.toBytes("ABC"));
        assertThrows(IllegalArgumentException.class, () -> HexUtils.toBytes("ZZ"));
        assertArrayEquals(new byte[] {(byte) 0xAB, 0x0C}, HexUtils.toBytes("ab0c"));

        FluentOutputStream out = new FluentOutputStream();
        out.write((byte) 0x61);
        // writeLength(0x123, 2) emits 82 01 23, a prefix byte 0x82 before the two length bytes,
        // while writeLength(5, 1) emits 05 alone, giving 61 82 01 23 05 in all.
        out.writeLength(0x123, 2);
        out.writeLength(5, 1);
        assertEquals("6182012305", HexUtils.toHex(out.toByteArray()));
    }
}
