/*
 * Holds one operation under an "operation" JSON key; Jackson reads and writes it as
 * ImmutableOperationWrapper.
 */
package com.ellevex.sdk.dto.operation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(as = ImmutableOperationWrapper.class)
@JsonSerialize(as = ImmutableOperationWrapper.class)
public abstract class OperationWrapper {

    public abstract Operation operation();

    /**
     * The builder rejects a null operation with NullPointerException, and build() throws
     * IllegalStateException if no operation was set.
     */
    static OperationWrapper of(final Operation operation) {
        return ImmutableOperationWrapper.builder().operation(operation).build();
    }

}
