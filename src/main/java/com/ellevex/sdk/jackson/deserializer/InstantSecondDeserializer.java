/*
 * Reads a JSON number as seconds since the epoch and returns the matching Instant, with zero
 * nanoseconds.
 */
package com.ellevex.sdk.jackson.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.time.Instant;

/**
 * Reads an instant from whole seconds since the epoch.
 */
public class InstantSecondDeserializer extends StdDeserializer<Instant> {

    public InstantSecondDeserializer() {
        super(Instant.class);
    }

    @Override
    public Instant deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // getValueAsLong truncates a fractional number, so 1700000000.9 gives 1700000000.
        return Instant.ofEpochSecond(p.getValueAsLong());
    }

}
