/*
 * An operation that lists users by UUID for removal; Jackson maps it through
 * ImmutableRemoveUserOperation.
 */
package com.ellevex.sdk.dto.operation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;
import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(as = ImmutableRemoveUserOperation.class)
@JsonSerialize(as = ImmutableRemoveUserOperation.class)
public interface RemoveUserOperation extends Operation {

    /**
     * The immutable class rejects null elements but keeps the given order and any duplicates.
     */
    List<UUID> users();

}
