package com.assaabloy.mobilekeys.api.analytics;

/** The answer to an analytics authorization request. */
public interface AuthorizationResponse {
}
