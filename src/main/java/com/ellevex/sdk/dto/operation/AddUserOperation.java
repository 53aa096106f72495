package com.ellevex.sdk.dto.operation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;
import java.util.UUID;

/**
 * An ADD_USER operation, the counterpart of RemoveUserOperation. Reading and writing always use
 * ImmutableAddUserOperation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(as = ImmutableAddUserOperation.class)
@JsonSerialize(as = ImmutableAddUserOperation.class)
public interface AddUserOperation extends Operation {

    /**
     * Order and duplicates are kept as given. The immutable form rejects null elements.
     */
    List<UUID> users();

}
