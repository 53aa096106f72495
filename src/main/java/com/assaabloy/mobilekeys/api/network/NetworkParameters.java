package com.assaabloy.mobilekeys.api.network;

/** Timeouts of the TCP connection to a network reader. The builder's defaults apply where nothing is set. */
public final class NetworkParameters {
    /**
     * 5000 ms is five seconds, used for both the packet and the connection timeout unless the
     * builder sets them.
     */
    private static final int DEFAULT_TIMEOUT_MILLIS = 5000;

    private final int packetTimeout;
    private final int connectionTimeout;

    /**
     * Copies the values, so later changes to the builder do not reach a built object.
     */
    private NetworkParameters(Builder builder) {
        this.packetTimeout = builder.packetTimeout;
        this.connectionTimeout = builder.connectionTimeout;
    }

    /** Milliseconds to wait for the next packet from the reader. */
    public int packetTimeout() {
        return packetTimeout;
    }

    /** Milliseconds to wait for the connection to the reader. */
    public int connectionTimeout() {
        return connectionTimeout;
    }

    public static final class Builder {
        private int packetTimeout = DEFAULT_TIMEOUT_MILLIS;
        private int connectionTimeout = DEFAULT_TIMEOUT_MILLIS;

        public NetworkParameters build() {
            return new NetworkParameters(this);
        }
    }
}
