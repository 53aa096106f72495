/*
 * Pairs a device UUID with a display name for JSON, bound through ImmutableShareableDevice.
 */
package com.ellevex.sdk.dto.device;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.UUID;

@JsonSerialize(as = ImmutableShareableDevice.class)
@JsonDeserialize(as = ImmutableShareableDevice.class)
public interface ShareableDevice {

    /**
     * @return device ID, serialized as {@code id}
     */
    @JsonProperty("id")
    UUID deviceId();

    /**
     * Carries no explicit JSON name, unlike deviceId, which is renamed to id.
     */
    String name();

}
