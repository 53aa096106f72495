/*
 * Declares a JSON value holding an on/off flag, a longitude and latitude as doubles, and two
 * integers, radius and accuracy; Jackson reads and writes it as ImmutableLocationRequirement.
 */
package com.ellevex.sdk.dto.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Unknown JSON properties are skipped on read, not rejected.
 */
@JsonSerialize(as = ImmutableLocationRequirement.class)
@JsonDeserialize(as = ImmutableLocationRequirement.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public interface LocationRequirement {

    boolean enabled();

    double longitude();

    double latitude();

    int radius();

    int accuracy();

}
