/*
 * Reads and writes Device, ShareableDevice and UnlockBetweenWindow with Jackson. It checks the
 * defaults filled in for omitted fields, the round trip back to an equal object, and that Device
 * ignores unknown properties while ShareableDevice rejects them. It also checks that a window
 * whose end does not come after its start is refused, both when read from JSON and when changed
 * with withEnd.
 */
package com.ellevex.sdk.dto.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ellevex.sdk.dto.Role;
import com.ellevex.sdk.util.DayOfWeek;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.UnrecognizedPropertyException;
import com.fasterxml.jackson.databind.exc.ValueInstantiationException;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import org.junit.Test;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Optional;
import java.util.Set;

public class DeviceJsonTest {

    /**
     * Jdk8Module maps Optional fields to present or empty values; JavaTimeModule handles Instant,
     * LocalTime and LocalDate.
     */
    private final ObjectMapper mapper = new ObjectMapper().registerModule(new Jdk8Module()).registerModule(new JavaTimeModule());

    /**
     * Days are listed out of order and compared as a Set, so their order in JSON carries no
     * meaning.
     */
    private static final String WINDOW = "{\"start\":\"08:00\",\"end\":\"18:30\",\"timezone\":\"Europe/Amsterdam\","
            + "\"days\":[\"FRIDAY\",\"MONDAY\"],\"exceptions\":[\"2026-12-25\"]}";

    @Test
    public void readsADeviceAndWritesItBack() throws Exception {
        // start is epoch seconds (1700000000), and the omitted end reads as Optional.empty. The
        // JSON property "unlockBetweenWindow" is read through settings().unlockBetween().
        Device device = mapper.readValue("{\"id\":\"0b6c4d1e-8a55-4c6e-a9f5-3d2b1c0e9f87\",\"name\":\"Front door\","
                + "\"favourite\":true,\"start\":1700000000,\"role\":\"ADMIN\",\"settings\":{\"defaultName\":\"Door\","
                + "\"tiles\":[\"5f0e8d7c-6b5a-4938-8271-605f4e3d2c1b\"],\"unlockBetweenWindow\":" + WINDOW + "}}", Device.class);

        assertEquals(Optional.of(Instant.ofEpochSecond(1_700_000_000)), device.start());
        assertEquals(Optional.empty(), device.end());
        assertEquals(Role.ADMIN, device.role());
        UnlockBetweenWindow window = device.settings().unlockBetween().get();
        assertEquals(LocalTime.of(18, 30), window.end());
        assertEquals(Set.of(DayOfWeek.MONDAY, DayOfWeek.FRIDAY), window.days());
        assertEquals(Set.of(LocalDate.of(2026, 12, 25)), window.exceptions());
        // Defaults from DeviceSetting for what the JSON leaves out.
        assertFalse(device.settings().hidden());
        // delay is compared as a floating-point value with zero tolerance.
        assertEquals(0, device.settings().delay(), 0);
        assertEquals(ImmutableDeviceUsageRequirements.builder().build(), device.settings().usageRequirements());

        String written = mapper.writeValueAsString(device);
        // start is written back as whole epoch seconds, not as a decimal or an ISO string.
        assertTrue(written, written.contains("\"start\":1700000000"));
        assertEquals(device, mapper.readValue(written, Device.class));
    }

    @Test
    public void unknownFieldsAreIgnoredExceptOnAShareableDevice() throws Exception {
        // The unknown properties "battery", "colourScheme" and "geo", at three nesting levels, are
        // all skipped without error.
        Device device = mapper.readValue("{\"id\":\"0b6c4d1e-8a55-4c6e-a9f5-3d2b1c0e9f87\",\"name\":\"Gate\",\"favourite\":false,"
                + "\"role\":\"USER\",\"battery\":80,\"settings\":{\"defaultName\":\"Gate\",\"colourScheme\":\"dark\","
                + "\"usageRequirements\":{\"time\":[],\"geo\":1}}}", Device.class);
        assertEquals("Gate", device.name());

        // The same kind of input on ShareableDevice fails on the unknown "owner".
        assertThrows(UnrecognizedPropertyException.class, () -> mapper.readValue(
                "{\"id\":\"0b6c4d1e-8a55-4c6e-a9f5-3d2b1c0e9f87\",\"name\":\"Gate\",\"owner\":\"x\"}", ShareableDevice.class));
    }

    @Test
    public void aWindowMustEndAfterItStarts() throws Exception {
        // 19:00 is after the 18:30 end, so the IllegalStateException from the window's check
        // reaches the caller wrapped in Jackson's ValueInstantiationException.
        ValueInstantiationException read = assertThrows(ValueInstantiationException.class,
                () -> mapper.readValue(WINDOW.replace("08:00", "19:00"), UnlockBetweenWindow.class));
        assertTrue(read.getCause() instanceof IllegalStateException);

        ImmutableUnlockBetweenWindow window = (ImmutableUnlockBetweenWindow) mapper.readValue(WINDOW, UnlockBetweenWindow.class);
        // An end of 08:00 equals the start, which is also refused, so the end must be strictly
        // later.
        assertThrows(IllegalStateException.class, () -> window.withEnd(LocalTime.of(8, 0)));
    }
}
