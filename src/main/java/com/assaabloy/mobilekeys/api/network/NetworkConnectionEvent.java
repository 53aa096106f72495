package com.assaabloy.mobilekeys.api.network;

import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType;

/** Sent on the course of a network reader connection: opened, information on it, closed. */
public final class NetworkConnectionEvent {
    private enum Kind { OPENED, INFO, CLOSED }

    private final Kind kind;
    private final String readerIdentifier;
    private final ReaderConnectionInfoType infoType;

    /**
     * Private, so events come only from the three factories below, and only INFO carries an info
     * type.
     */
    private NetworkConnectionEvent(Kind kind, String readerIdentifier, ReaderConnectionInfoType infoType) {
        this.kind = kind;
        this.readerIdentifier = readerIdentifier;
        this.infoType = infoType;
    }

    public static NetworkConnectionEvent connectionOpened(String readerIdentifier) {
        return new NetworkConnectionEvent(Kind.OPENED, readerIdentifier, null);
    }

    public static NetworkConnectionEvent connectionInfo(String readerIdentifier, ReaderConnectionInfoType infoType) {
        return new NetworkConnectionEvent(Kind.INFO, readerIdentifier, infoType);
    }

    public static NetworkConnectionEvent connectionClosed(String readerIdentifier) {
        return new NetworkConnectionEvent(Kind.CLOSED, readerIdentifier, null);
    }

    @Override
    public String toString() {
        // The info type is left out when null, e.g. "NetworkConnectionEvent(CLOSED, r1)".
        return "NetworkConnectionEvent(" + kind + ", " + readerIdentifier + (infoType == null ? "" : ", " + infoType) + ")";
    }
}
