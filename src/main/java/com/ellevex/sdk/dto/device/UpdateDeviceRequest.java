package com.ellevex.sdk.dto.device;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Optional;

/**
 * A change to a device; each attribute is optional. Jackson reads and writes it as
 * ImmutableUpdateDeviceRequest.
 */
@JsonSerialize(as = ImmutableUpdateDeviceRequest.class)
@JsonDeserialize(as = ImmutableUpdateDeviceRequest.class)
public interface UpdateDeviceRequest {

    /**
     * An Optional has only two states, so these attributes cannot ask for a value to be cleared,
     * as an OptionalUpdate can.
     */
    Optional<String> name();

    Optional<Boolean> favourite();

    Optional<String> colour();

}
