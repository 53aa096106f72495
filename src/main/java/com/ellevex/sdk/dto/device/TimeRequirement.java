/*
 * Describes a weekly time window for JSON: start and end times of day written as HH:mm, the zone
 * they are read in, and the days they apply to. Jackson binds it through ImmutableTimeRequirement
 * and skips unknown keys; UnlockBetweenWindow has the same four fields plus a set of exception
 * dates.
 */
package com.ellevex.sdk.dto.device;

import com.ellevex.sdk.util.DayOfWeek;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Set;

@JsonSerialize(as = ImmutableTimeRequirement.class)
@JsonDeserialize(as = ImmutableTimeRequirement.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public interface TimeRequirement {

    /**
     * Start time
     */
    @JsonFormat(pattern = "HH:mm")
    LocalTime start();

    /**
     * End time
     */
    @JsonFormat(pattern = "HH:mm")
    LocalTime end();

    /**
     * Timezone for specifying start/end of day
     */
    ZoneId timezone();

    /**
     * Days of the week.
     */
    Set<DayOfWeek> days();

}
