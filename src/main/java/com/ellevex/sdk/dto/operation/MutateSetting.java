package com.ellevex.sdk.dto.operation;

import com.ellevex.sdk.dto.device.UnlockBetweenWindow;
import com.ellevex.sdk.util.OptionalUpdate;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.Duration;
import java.util.Optional;

/**
 * A MUTATE_SETTING operation: a new unlock duration, and a change to the unlock-between window that
 * leaves it, clears it or sets it. Jackson reads and writes it as ImmutableMutateSetting, and
 * unknown fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(as = ImmutableMutateSetting.class)
@JsonDeserialize(as = ImmutableMutateSetting.class)
public abstract class MutateSetting implements Operation {

    public abstract Optional<Duration> unlockDuration();

    /** The window is left as it is unless an update is given. */
    public OptionalUpdate<UnlockBetweenWindow> unlockBetween() {
        // Returns the shared no-update instance, which OptionalUpdate.MODULE counts as empty.
        return OptionalUpdate.noUpdate();
    }

    /** Run on every instance built or copied: an unlock duration can't be negative. */
    protected void validate() {
        // Zero passes, and so does an absent duration. Only a duration below zero fails.
        if (unlockDuration().filter(Duration::isNegative).isPresent()) {
            throw new IllegalStateException("unlockDuration is negative: " + unlockDuration().get());
        }
    }

}
