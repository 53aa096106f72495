package com.ellevex.sdk.dto.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Optional;
import java.util.Set;

/**
 * Where and when a device may be used. Jackson reads and writes it as
 * ImmutableDeviceUsageRequirements, and unknown fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(as = ImmutableDeviceUsageRequirements.class)
@JsonDeserialize(as = ImmutableDeviceUsageRequirements.class)
public interface DeviceUsageRequirements {

    Optional<LocationRequirement> location();

    /**
     * A Set, so duplicates collapse. An empty set together with no location is what
     * DeviceSetting's default uses for no requirement.
     */
    Set<TimeRequirement> time();

}
