package com.ellevex.sdk.dto.device;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Immutable implementation of {@link ShareableDevice}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableShareableDevice.builder()}.
 */
@ParametersAreNonnullByDefault
public final class ImmutableShareableDevice implements ShareableDevice {
    /**
     * Both fields are non-null once constructed: every path in goes through the builder or a
     * with-method, and each of those rejects null before calling the constructor.
     */
    private final java.util.UUID deviceId;
    private final String name;

    /**
     * Stores references as given, without checks; callers inside this class must already have
     * validated both values.
     */
    private ImmutableShareableDevice(java.util.UUID deviceId, String name) {
        this.deviceId = deviceId;
        this.name = name;
    }

    /**
     * @return the identifier of the shared device
     */
    @JsonProperty("id")
    @Override
    public java.util.UUID deviceId() {
        return deviceId;
    }

    /**
     * @return the name of the shared device
     */
    @JsonProperty("name")
    @Override
    public String name() {
        return name;
    }

    /**
     * Copy the current immutable object by setting a value for the {@link ShareableDevice#deviceId() deviceId} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value A new value for deviceId
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableShareableDevice withDeviceId(java.util.UUID value) {
        // Reference comparison only: an equal but distinct UUID still produces a new instance. A
        // null value fails this test and is then rejected by requireNonNull.
        if (this.deviceId == value) return this;
        java.util.UUID newValue = Objects.requireNonNull(value, "deviceId");
        return new ImmutableShareableDevice(newValue, this.name);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link ShareableDevice#name() name} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value A new value for name
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableShareableDevice withName(String value) {
        // Value comparison is done before the null check. equals(null) returns false, so a null
        // value still reaches requireNonNull and throws rather than returning this.
        if (this.name.equals(value)) return this;
        String newValue = Objects.requireNonNull(value, "name");
        return new ImmutableShareableDevice(this.deviceId, newValue);
    }

    /**
     * This instance is equal to all instances of {@code ImmutableShareableDevice} that have equal attribute values.
     *
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableShareableDevice
                && equalTo((ImmutableShareableDevice) another);
    }

    private boolean equalTo(ImmutableShareableDevice another) {
        // Fields can be dereferenced directly because construction guarantees neither is null.
        return deviceId.equals(another.deviceId)
                && name.equals(another.name);
    }

    /**
     * Computes a hash code from attributes: {@code deviceId}, {@code name}.
     *
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        // Starts at 5381 and folds each attribute in as h = h * 33 + attributeHash, in declaration
        // order, with int overflow wrapping silently. Example with attribute hashes 1 and 2: 5381
        // * 33 + 1 = 177574, then 177574 * 33 + 2 = 5859944.
        int h = 5381;
        h += (h << 5) + deviceId.hashCode();
        h += (h << 5) + name.hashCode();
        return h;
    }

    /**
     * Prints the immutable value {@code ShareableDevice} with attribute values.
     *
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return "ShareableDevice{"
                + "deviceId=" + deviceId
                + ", name=" + name
                + "}";
    }

    /**
     * Jackson first fills a mutable Json holder and then hands it to this method. Absent
     * properties stay null and are not passed to the builder, so a missing "id" or "name" makes
     * build() throw IllegalStateException naming the missing attributes.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    @Deprecated
    static ImmutableShareableDevice fromJson(Json json) {
        Builder builder = ImmutableShareableDevice.builder();
        if (json.deviceId != null) {
            builder.deviceId(json.deviceId);
        }
        if (json.name != null) {
            builder.name(json.name);
        }
        return builder.build();
    }

    /**
     * Creates an immutable copy of a {@link ShareableDevice} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     *
     * @param instance The instance to copy
     * @return A copied immutable ShareableDevice instance
     */
    public static ImmutableShareableDevice copyOf(ShareableDevice instance) {
        // An existing immutable instance cannot change, so it is returned unchanged instead of
        // being copied.
        if (instance instanceof ImmutableShareableDevice) {
            return (ImmutableShareableDevice) instance;
        }
        return ImmutableShareableDevice.builder()
                .from(instance)
                .build();
    }

    /**
     * Creates a builder for {@link ImmutableShareableDevice ImmutableShareableDevice}.
     * <pre>
     * ImmutableShareableDevice.builder()
     *    .deviceId(java.util.UUID) // required {@link ShareableDevice#deviceId() deviceId}
     *    .name(String) // required {@link ShareableDevice#name() name}
     *    .build();
     * </pre>
     *
     * @return A new ImmutableShareableDevice builder
     */
    public static ImmutableShareableDevice.Builder builder() {
        return new ImmutableShareableDevice.Builder();
    }

    /**
     * Builds instances of type {@link ImmutableShareableDevice ImmutableShareableDevice}.
     * Initialize attributes and then invoke the {@link #build() build()} method to create an immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    public static final class Builder {
        /**
         * Each required attribute owns one bit. initBits starts with every bit set (0x3 = both)
         * and a setter clears its bit, so build() succeeds only when initBits is 0. Setting the
         * same attribute twice is harmless.
         */
        private static final long INIT_BIT_DEVICE_ID = 0x1L;
        private static final long INIT_BIT_NAME = 0x2L;
        private long initBits = 0x3L;

        private @Nullable java.util.UUID deviceId;
        private @Nullable String name;

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code ShareableDevice} instance.
         * Regular attribute values will be replaced with those from the given instance.
         *
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder from(ShareableDevice instance) {
            // Goes through the public setters so that nulls from the source accessors are rejected
            // and the init bits are cleared.
            Objects.requireNonNull(instance, "instance");
            deviceId(instance.deviceId());
            name(instance.name());
            return this;
        }

        /**
         * Initializes the value for the {@link ShareableDevice#deviceId() deviceId} attribute.
         *
         * @param deviceId The value for deviceId
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("id")
        public final Builder deviceId(java.util.UUID deviceId) {
            this.deviceId = Objects.requireNonNull(deviceId, "deviceId");
            initBits &= ~INIT_BIT_DEVICE_ID;
            return this;
        }

        /**
         * Initializes the value for the {@link ShareableDevice#name() name} attribute.
         *
         * @param name The value for name
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("name")
        public final Builder name(String name) {
            this.name = Objects.requireNonNull(name, "name");
            initBits &= ~INIT_BIT_NAME;
            return this;
        }

        /**
         * Builds a new {@link ImmutableShareableDevice ImmutableShareableDevice}.
         *
         * @return An immutable instance of ShareableDevice
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        public ImmutableShareableDevice build() {
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            return new ImmutableShareableDevice(deviceId, name);
        }

        /**
         * Lists only the attributes whose bits are still set, in declaration order. With nothing
         * set the message ends in [deviceId, name].
         */
        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<>();
            if ((initBits & INIT_BIT_DEVICE_ID) != 0) attributes.add("deviceId");
            if ((initBits & INIT_BIT_NAME) != 0) attributes.add("name");
            return "Cannot build ShareableDevice, some of required attributes are not set " + attributes;
        }
    }

    /**
     * JSON data type for Jackson.
     */
    @Deprecated
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    @JsonDeserialize
    static final class Json implements ShareableDevice {
        /**
         * Stays null when the JSON property is absent; fromJson treats null as not provided.
         */
        @Nullable java.util.UUID deviceId;
        @Nullable String name;

        @JsonProperty("id")
        public void setDeviceId(java.util.UUID deviceId) {
            this.deviceId = deviceId;
        }

        @JsonProperty("name")
        public void setName(String name) {
            this.name = name;
        }

        /**
         * The holder exists only to carry parsed values into fromJson, so its interface accessors
         * throw instead of returning a value.
         */
        @Override
        public java.util.UUID deviceId() { throw new UnsupportedOperationException(); }

        @Override
        public String name() { throw new UnsupportedOperationException(); }
    }
}
