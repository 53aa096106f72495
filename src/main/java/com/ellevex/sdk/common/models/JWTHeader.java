package com.ellevex.sdk.common.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Optional;

/**
 * The claims of a user's token. Jackson reads and writes it as ImmutableJWTHeader, and unknown
 * claims are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(as = ImmutableJWTHeader.class)
@JsonDeserialize(as = ImmutableJWTHeader.class)
public interface JWTHeader {

    String sub();

    String iss();

    /**
     * Seconds since the epoch, the JWT NumericDate, held in an int, so at most 2147483647.
     */
    int exp();

    int iat();

    /**
     * A claim missing from the token is Optional.empty().
     */
    Optional<Integer> authTime();

    Optional<String> aud();

    Optional<String> sid();

    Optional<String> email();

    Optional<Boolean> emailVerified();

    Optional<String> telephone();

    Optional<Boolean> telephoneVerified();

    Optional<String> name();

    Optional<String> givenName();

    Optional<String> familyName();

    Optional<String> middleName();

}
