package com.assaabloy.mobilekeys.endpointApi.dto;

/** Fields of the endpoint API's request bodies; {@link #toString()} is the field's JSON name. */
public enum EndpointApiProperty {
    ACCESS_TOKEN("accessToken"),
    PUSH_ID("pushId");

    private final String jsonName;

    EndpointApiProperty(String jsonName) {
        this.jsonName = jsonName;
    }

    /**
     * String concatenation yields the JSON name, e.g. "accessToken", while name() still gives
     * ACCESS_TOKEN.
     */
    @Override
    public String toString() {
        return jsonName;
    }
}
