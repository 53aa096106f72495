package com.assaabloy.mobilekeys.api.ble;

/** The states of a BLE session with a reader. */
public enum SessionState {
    CLOSED,
    CONNECTING,
    CONNECTED,
    DISCOVERING,
    DISCOVERED,
    REQUESTING_MTU_UPDATE,
    MTU_UPDATED,
    REQUEST_CONNECTION_PRIORITY,
    SUBSCRIBING,
    SUBSCRIBED,
    UNSUBSCRIBED,
    TRANSMIT,
    RECEIVE,
    DISCONNECTING,
    DISCONNECTED,
    TIMEOUT;

    /** The session has ended: nothing more happens in it. */
    public boolean isFinal() {
        // DISCONNECTING is not final; the session still waits for the disconnect.
        return this == CLOSED || this == DISCONNECTED || this == TIMEOUT;
    }

    /** A link lost in this state was never up, so connecting may be tried again. */
    public boolean canReconnect() {
        // Only CONNECTING: once the link was up, losing it ends the session.
        return this == CONNECTING;
    }
}
