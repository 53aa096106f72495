/*
 * Common type of all operations, so one field can hold any of them; Jackson writes and reads the
 * concrete class through a "type" name in the JSON.
 */
package com.ellevex.sdk.dto.operation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Each type name is listed twice, once for the interface and once for its immutable class, so
 * values of either class carry the same name, e.g. "REMOVE_USER".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({@JsonSubTypes.Type(name = "MUTATE_LOCK", value = MutateDoorState.class),
        @JsonSubTypes.Type(name = "MUTATE_LOCK", value = ImmutableMutateDoorState.class),
        @JsonSubTypes.Type(name = "ADD_USER", value = AddUserOperation.class),
        @JsonSubTypes.Type(name = "ADD_USER", value = ImmutableAddUserOperation.class),
        @JsonSubTypes.Type(name = "REMOVE_USER", value = RemoveUserOperation.class),
        @JsonSubTypes.Type(name = "REMOVE_USER", value = ImmutableRemoveUserOperation.class),
        @JsonSubTypes.Type(name = "MUTATE_SETTING", value = MutateSetting.class),
        @JsonSubTypes.Type(name = "MUTATE_SETTING", value = ImmutableMutateSetting.class)})
public interface Operation {

}
