package com.assaabloy.seos.access.apdu;

import java.util.Arrays;

/** An ISO 7816-4 command APDU (short form): CLA INS P1 P2 [Lc data] [Le]. */
public final class ApduCommand {
    static final int INS_SELECT = 0xA4;
    static final int P1_BY_NAME = 0x04;

    private final byte[] bytes;
    private final byte[] data;

    private ApduCommand(byte[] bytes, byte[] data) {
        this.bytes = bytes;
        this.data = data;
    }

    public static ApduCommand parse(byte[] bytes) {
        if (bytes.length < 4) {
            throw new IllegalArgumentException("APDU shorter than its header: " + bytes.length + " bytes");
        }
        byte[] data = new byte[0];
        // With exactly five bytes the fifth is Le, not Lc, so there is no data.
        if (bytes.length > 5) {
            int lc = bytes[4] & 0xFF;
            // Bytes after the data, such as Le, are allowed. For example, 00 A4 04 00 02 AA BB 00
            // gives the data AA BB.
            if (bytes.length < 5 + lc) {
                throw new IllegalArgumentException("APDU data shorter than Lc " + lc);
            }
            data = Arrays.copyOfRange(bytes, 5, 5 + lc);
        }
        // Copied, so later changes to the caller's array do not alter the command.
        return new ApduCommand(bytes.clone(), data);
    }

    public byte[] toBytes() {
        return bytes.clone();
    }

    /** SELECT by name: the data is the AID. */
    public boolean isSelectAid() {
        // CLA and P2 are not checked.
        return (bytes[1] & 0xFF) == INS_SELECT && (bytes[2] & 0xFF) == P1_BY_NAME;
    }

    public byte[] getData() {
        return data.clone();
    }
}
