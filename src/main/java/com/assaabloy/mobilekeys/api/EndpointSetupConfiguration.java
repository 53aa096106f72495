package com.assaabloy.mobilekeys.api;

/** Options of an endpoint set-up; the callers set none, so the built configuration holds the defaults. */
public final class EndpointSetupConfiguration {
    /**
     * The constructor is private, so only the Builder creates instances, and each one holds no
     * state.
     */
    private EndpointSetupConfiguration() {
    }

    public static final class Builder {
        public EndpointSetupConfiguration build() {
            return new EndpointSetupConfiguration();
        }
    }
}
