/*
 * Writes an Instant as a JSON integer of epoch seconds, matching InstantSecondDeserializer.
 */
package com.ellevex.sdk.jackson.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.time.Instant;

/**
 * Writes an instant as whole seconds since the epoch.
 */
public class InstantSecondSerializer extends StdSerializer<Instant> {

    public InstantSecondSerializer() {
        super(Instant.class);
    }

    @Override
    public void serialize(Instant value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // getEpochSecond drops the nanoseconds by flooring, so 12.7 seconds after the epoch is
        // written as 12, and reading it back loses the fraction.
        gen.writeNumber(value.getEpochSecond());
    }

}
