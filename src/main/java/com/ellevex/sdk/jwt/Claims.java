package com.ellevex.sdk.jwt;

import com.ellevex.sdk.dto.operation.Operation;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.Duration;
import java.time.Instant;
import java.util.UUID;

/**
 * The claims of a JWT that carries one operation of a user on a device. The issue time and the
 * identifier are made fresh for each instance, so "iat" and "jti" are written but not read back.
 * Jackson reads and writes the claims as ImmutableClaims.
 */
@JsonIgnoreProperties(value = {"iat", "jti"}, allowGetters = true)
@JsonSerialize(as = ImmutableClaims.class)
@JsonDeserialize(as = ImmutableClaims.class)
public abstract class Claims {

    /** How long a token stays valid when no expiry is given. */
    static final Duration DEFAULT_LIFETIME = Duration.ofMinutes(5);

    public abstract UUID userId();

    public abstract UUID deviceId();

    public abstract Operation operation();

    /** Now, in whole seconds as the JWT carries it. */
    @JsonProperty("iat")
    public Instant issuedAt() {
        // Each call reads the clock again.
        return Instant.ofEpochSecond(Instant.now().getEpochSecond());
    }

    /** Valid from its issue. */
    public Instant notBefore() {
        // Reads the clock again rather than reusing an earlier value. Across a second boundary it
        // can differ from the "iat" written beside it.
        return issuedAt();
    }

    public Instant expiresAt() {
        // Also reads the clock again, so the expiry is five minutes after this call, not
        // necessarily five minutes after the written "iat".
        return issuedAt().plus(DEFAULT_LIFETIME);
    }

    @JsonProperty("jti")
    public String uniqueIdentifier() {
        // A new random UUID on every call, so two reads of the same instance differ.
        return UUID.randomUUID().toString();
    }

    /** The check run on every instance built or copied; the claims need no change. */
    protected Claims normalize() {
        return this;
    }

}
