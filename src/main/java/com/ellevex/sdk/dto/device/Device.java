package com.ellevex.sdk.dto.device;

import com.ellevex.sdk.dto.Role;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * A device the caller may use; start and end bound when. Jackson reads and writes it as
 * ImmutableDevice, and unknown fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(as = ImmutableDevice.class)
@JsonDeserialize(as = ImmutableDevice.class)
public interface Device {

    UUID deviceId();

    String name();

    /**
     * Nullable rather than Optional, so callers must check it for null.
     */
    @Nullable
    String colour();

    boolean favourite();

    Optional<Instant> start();

    Optional<Instant> end();

    Role role();

    /**
     * Required; its own absent fields take DeviceSetting's defaults.
     */
    DeviceSetting settings();

}
