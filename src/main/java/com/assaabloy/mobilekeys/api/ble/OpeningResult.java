package com.assaabloy.mobilekeys.api.ble;

/** The end of an opening: its status, the status data the reader sent, and how it was started. */
public final class OpeningResult {
    private final OpeningStatus openingStatus;
    private final byte[] statusPayload;
    private final OpeningType openingType;

    public OpeningResult(OpeningStatus openingStatus, byte[] statusPayload, OpeningType openingType) {
        this.openingStatus = openingStatus;
        this.statusPayload = statusPayload;
        this.openingType = openingType;
    }

    @Override
    public String toString() {
        // Prints only the payload length, never the bytes; a null payload prints as 0.
        return "OpeningResult(" + openingStatus + ", " + openingType + ", " + (statusPayload == null ? 0 : statusPayload.length)
            + " status bytes)";
    }
}
