package com.assaabloy.seos.access.apdu;

/** Builds the command APDUs that the SDK sends itself. */
public final class SeosApduFactory {
    private SeosApduFactory() {
    }

    /** SELECT by name of the given AID: 00 A4 04 00 Lc AID 00. */
    public static ApduCommand selectAidCommand(byte[] aid) {
        // Header, Lc and a trailing Le of 00; CLA and P2 stay 0. The AID must fit the one-byte Lc,
        // so at most 255 bytes.
        byte[] bytes = new byte[aid.length + 6];
        bytes[1] = (byte) ApduCommand.INS_SELECT;
        bytes[2] = (byte) ApduCommand.P1_BY_NAME;
        bytes[4] = (byte) aid.length;
        System.arraycopy(aid, 0, bytes, 5, aid.length);
        return ApduCommand.parse(bytes);
    }
}
