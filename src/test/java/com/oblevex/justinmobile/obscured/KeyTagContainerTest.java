/*
 * Checks that DigitalKey parses hex TLV data, rebuilds it byte for byte, counts as valid only with
 * a 16-byte authentication block plus non-empty data, and rejects malformed input with error code
 * 402.
 */
package com.oblevex.justinmobile.obscured;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.oblevex.justinmobile.sdk.exceptions.JustinException;
import com.oblevex.justinmobile.sdk.model.DigitalKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyTagContainerTest {
    static final String AUTH = "8110" + "00112233445566778899AABBCCDDEEFF";

    @Test
    public void filesAreReadAndWrittenBackUnchanged() {
        // Tag 82 with the long length form 81 C8 announces 200 bytes, which are the 200
        // repetitions of AB.
        String longData = "8281C8" + "AB".repeat(200);
        String key = AUTH + longData + "9F2102CAFE";
        DigitalKey digitalKey = new DigitalKey(key);
        assertTrue(digitalKey.isValid());
        assertEquals(key, digitalKey.buildHexData());
    }

    @Test
    public void aKeyNeedsA16ByteAuthenticationAndSomeData() {
        assertTrue(new DigitalKey(AUTH + "820101").isValid());
        // The first invalid case has only 15 authentication bytes (length 0F); the last has a data
        // file of length zero.
        assertFalse(new DigitalKey("810F" + "00112233445566778899AABBCCDDEE" + "820101").isValid());
        assertFalse(new DigitalKey(AUTH).isValid());
        assertFalse(new DigitalKey(AUTH + "8200").isValid());
    }

    @Test
    public void recordsCompareByContentAndAKeyWithoutFilesHashes() {
        FileRecord record = new FileRecord(new FileIdentifier(0x82), new byte[] {1}, null, false);
        assertEquals(new FileRecord(new FileIdentifier(0x82), new byte[] {1}, null, false), record);
        // tagId=130 is 0x82 in decimal, followed by the record's bytes in hex.
        assertEquals("FileIdentifier(tagId=130)-01", record.toString());
        assertEquals(0, new DigitalKey("").hashCode());
    }

    @Test
    public void malformedKeysAre402() {
        for (String key : new String[]{"81Z0", "811", AUTH + "8205AABB", AUTH + "8280", "9F"}) {
            try {
                new DigitalKey(key);
                fail(key);
            } catch (Exception e) {
                // Any other exception type makes the cast fail the test.
                assertEquals(key, 402, ((JustinException) e).getErrorCode());
            }
        }
    }
}
