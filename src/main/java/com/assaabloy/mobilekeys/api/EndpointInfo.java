package com.assaabloy.mobilekeys.api;

/** The state of this device's endpoint. */
public interface EndpointInfo {
    boolean isPersonalized();
}
