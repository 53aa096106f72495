package com.ellevex.sdk.dto.device;

import com.ellevex.sdk.util.DayOfWeek;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Set;

/**
 * The daily window, in a timezone and on given days, in which a device unlocks; the exceptions
 * are dates on which it does not. Jackson reads and writes it as ImmutableUnlockBetweenWindow, and
 * unknown fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(as = ImmutableUnlockBetweenWindow.class)
@JsonDeserialize(as = ImmutableUnlockBetweenWindow.class)
public abstract class UnlockBetweenWindow {

    public abstract LocalTime start();

    public abstract LocalTime end();

    public abstract ZoneId timezone();

    public abstract Set<DayOfWeek> days();

    public abstract Set<LocalDate> exceptions();

    /**
     * Run on every instance built or copied: unlike a TimeRequirement, the window must end after
     * it starts.
     */
    protected void validate() {
        // isAfter is strict, so a window whose end equals its start is rejected. So is one that
        // would run past midnight, such as 22:00 to 02:00, because 02:00 is not after 22:00.
        if (!end().isAfter(start())) {
            throw new IllegalStateException("UnlockBetweenWindow must end after it starts: " + start() + "-" + end());
        }
    }

}
