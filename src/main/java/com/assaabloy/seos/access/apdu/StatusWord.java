package com.assaabloy.seos.access.apdu;

/** The ISO 7816-4 status words (SW1 SW2) that end an APDU response. */
public enum StatusWord {
    NO_ERROR(0x9000),
    WRONG_LENGTH(0x6700),
    FILE_NOT_FOUND(0x6A82),
    UNKNOWN(0x6F00);

    private final int code;

    StatusWord(int code) {
        this.code = code;
    }

    public byte[] toBytes() {
        // High byte first, so 0x9000 gives 90 00.
        return new byte[] {(byte) (code >> 8), (byte) code};
    }

    /** The status word of these two bytes; one that is not listed is {@link #UNKNOWN}. */
    public static StatusWord fromBytes(byte sw1, byte sw2) {
        // Masking keeps negative bytes positive, so 90 00 gives 0x9000 rather than a negative
        // number; 6F 00 also gives UNKNOWN.
        int code = ((sw1 & 0xFF) << 8) | (sw2 & 0xFF);
        for (StatusWord word : values()) {
            if (word.code == code) {
                return word;
            }
        }
        return UNKNOWN;
    }
}
