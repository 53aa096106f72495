/*
 * Describes a JSON body carrying a list of device UUIDs; Jackson reads and writes it as
 * ImmutableMultiDeviceResponse and skips unknown properties.
 */
package com.ellevex.sdk.dto.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;
import java.util.UUID;

@JsonSerialize(as = ImmutableMultiDeviceResponse.class)
@JsonDeserialize(as = ImmutableMultiDeviceResponse.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public interface MultiDeviceResponse {

    /**
     * Each element is bound from and to its standard UUID string form.
     */
    @JsonProperty("deviceIds")
    List<UUID> deviceIds();

}
