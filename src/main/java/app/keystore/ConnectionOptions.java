package app.keystore;

/** How the phone connects to a reader's GATT server. */
public interface ConnectionOptions {
    /** When the connection priority is requested: as soon as connecting starts, or once connected. */
    enum Mode { PRIORITY_ON_CONNECTING, PRIORITY_ON_CONNECTED }

    boolean autoConnect();

    /**
     * Whether to ask for a larger MTU once connected.
     */
    boolean shouldNegotiateMtu();

    int transportFlags();

    int physicalFlags();

    /**
     * Requested at the point that [Mode] sets.
     */
    int getConnectionPriority();
}
