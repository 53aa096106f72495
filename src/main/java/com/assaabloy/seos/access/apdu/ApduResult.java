package com.assaabloy.seos.access.apdu;

/** A response APDU: the response data followed by the status word. */
public final class ApduResult {
    private final byte[] bytes;

    public ApduResult(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] toBytes() {
        return bytes.clone();
    }

    public StatusWord status() {
        int n = bytes.length;
        // Fewer than two bytes hold no status word, so the result is UNKNOWN.
        return n < 2 ? StatusWord.UNKNOWN : StatusWord.fromBytes(bytes[n - 2], bytes[n - 1]);
    }
}
