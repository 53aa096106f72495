package com.ellevex.sdk.dto.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * A device's settings. Jackson reads and writes them as ImmutableDeviceSetting, and unknown fields
 * are ignored; hidden, usageRequirements and delay take the defaults below when absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(as = ImmutableDeviceSetting.class)
@JsonDeserialize(as = ImmutableDeviceSetting.class)
public interface DeviceSetting {

    Optional<UnlockBetweenWindow> unlockBetween();

    /**
     * Required, unlike the three defaulted members below.
     */
    String defaultName();

    /**
     * A Set, so a UUID listed twice counts once.
     */
    Set<UUID> tiles();

    /** Shown unless hidden. */
    default boolean hidden() {
        return false;
    }

    /** No location or time requirement. */
    default DeviceUsageRequirements usageRequirements() {
        // A new object is built on each call, with an empty location and an empty time set.
        return ImmutableDeviceUsageRequirements.builder().build();
    }

    /** No delay. */
    default double delay() {
        return 0;
    }

}
