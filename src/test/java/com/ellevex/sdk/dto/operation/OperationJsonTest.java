/*
 * Writes Operation values wrapped in OperationWrapper, which nests them under "operation" with a
 * "type" name, and reads them back. OptionalUpdate.MODULE must be registered so that an
 * OptionalUpdate field keeps three states: left out (no change), null (clear) or a value. A plain
 * optional such as unlockDuration has only two states and is written as null when unset.
 */
package com.ellevex.sdk.dto.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.ellevex.sdk.dto.device.ImmutableUnlockBetweenWindow;
import com.ellevex.sdk.dto.device.UnlockBetweenWindow;
import com.ellevex.sdk.util.DayOfWeek;
import com.ellevex.sdk.util.OptionalUpdate;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import org.junit.Test;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.UUID;

public class OperationJsonTest {

    private final ObjectMapper mapper = new ObjectMapper().registerModule(new Jdk8Module())
            .registerModule(new JavaTimeModule()).registerModule(OptionalUpdate.MODULE);

    /**
     * The JSON is compared as exact text, so property order and number format matter. It is then
     * read back and must equal the original operation.
     */
    private String writeAndCheck(Operation operation, String expected) throws Exception {
        String json = mapper.writeValueAsString(OperationWrapper.of(operation));
        assertEquals(expected, json);
        assertEquals(operation, mapper.readValue(json, OperationWrapper.class).operation());
        return json;
    }

    @Test
    public void optionalUpdateKeepsItsThreeStatesThroughJson() throws Exception {
        // Three seconds are written as "3.000000000", seconds with nine decimal places. An
        // untouched unlockBetween is left out entirely.
        writeAndCheck(ImmutableMutateSetting.builder().unlockDuration(Duration.ofSeconds(3)).build(),
                "{\"operation\":{\"type\":\"MUTATE_SETTING\",\"unlockDuration\":3.000000000}}");
        // clear() writes an explicit null for unlockBetween, unlike the untouched field above,
        // while the unset unlockDuration also shows as null.
        writeAndCheck(ImmutableMutateSetting.builder().unlockBetween(OptionalUpdate.clear()).build(),
                "{\"operation\":{\"type\":\"MUTATE_SETTING\",\"unlockDuration\":null,\"unlockBetween\":null}}");
        // exceptions is never set, and it is written as an empty array.
        UnlockBetweenWindow window = ImmutableUnlockBetweenWindow.builder().start(LocalTime.of(7, 0)).end(LocalTime.of(9, 0))
                .timezone(ZoneId.of("UTC")).addDays(DayOfWeek.SUNDAY).build();
        writeAndCheck(ImmutableMutateSetting.builder().unlockBetween(OptionalUpdate.of(window)).build(),
                "{\"operation\":{\"type\":\"MUTATE_SETTING\",\"unlockDuration\":null,\"unlockBetween\":{\"start\":\"07:00\",\"end\":\"09:00\","
                        + "\"timezone\":\"UTC\",\"days\":[\"SUNDAY\"],\"exceptions\":[]}}}");

        // JSON that carries only the type reads unlockBetween as not an update.
        MutateSetting untouched = (MutateSetting) mapper.readValue("{\"operation\":{\"type\":\"MUTATE_SETTING\"}}",
                OperationWrapper.class).operation();
        assertFalse(untouched.unlockBetween().isUpdate());
    }

    @Test
    public void eachOperationTypeReadsBackAsItself() throws Exception {
        // ImmutableMutateDoorState is written with the type name "MUTATE_LOCK", not a name derived
        // from the class.
        writeAndCheck(ImmutableMutateDoorState.builder().locked(false).build(),
                "{\"operation\":{\"type\":\"MUTATE_LOCK\",\"locked\":false}}");
        UUID user = UUID.fromString("3b2a1908-7f6e-4d5c-8b4a-392817161514");
        writeAndCheck(ImmutableAddUserOperation.builder().addUsers(user).build(),
                "{\"operation\":{\"type\":\"ADD_USER\",\"users\":[\"" + user + "\"]}}");
        writeAndCheck(ImmutableRemoveUserOperation.builder().addUsers(user).build(),
                "{\"operation\":{\"type\":\"REMOVE_USER\",\"users\":[\"" + user + "\"]}}");
    }

    @Test
    public void aNegativeUnlockDurationIsRefused() {
        // The negative duration is refused at build(), before any JSON is involved.
        assertThrows(IllegalStateException.class,
                () -> ImmutableMutateSetting.builder().unlockDuration(Duration.ofSeconds(-1)).build());
    }
}
