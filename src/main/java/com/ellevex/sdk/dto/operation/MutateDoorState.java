/*
 * Declares the lock-state operation, which Jackson reads and writes as ImmutableMutateDoorState
 * and whose unknown JSON fields it ignores.
 */
package com.ellevex.sdk.dto.operation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(as = ImmutableMutateDoorState.class)
@JsonSerialize(as = ImmutableMutateDoorState.class)
public interface MutateDoorState extends Operation {

    boolean locked();

}
