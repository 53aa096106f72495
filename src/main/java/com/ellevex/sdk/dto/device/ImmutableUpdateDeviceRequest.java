package com.ellevex.sdk.dto.device;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Immutable implementation of {@link UpdateDeviceRequest}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableUpdateDeviceRequest.builder()}.
 */
@ParametersAreNonnullByDefault
public final class ImmutableUpdateDeviceRequest implements UpdateDeviceRequest {
    /**
     * A null field means the attribute is absent; accessors expose it as Optional.empty().
     */
    private final @Nullable String name;
    private final @Nullable Boolean favourite;
    private final @Nullable String colour;

    private ImmutableUpdateDeviceRequest(
            @Nullable String name,
            @Nullable Boolean favourite,
            @Nullable String colour) {
        this.name = name;
        this.favourite = favourite;
        this.colour = colour;
    }

    /**
     * @return The value of the {@code name} attribute
     */
    @JsonProperty("name")
    @Override
    public Optional<String> name() {
        return Optional.ofNullable(name);
    }

    /**
     * @return The value of the {@code favourite} attribute
     */
    @JsonProperty("favourite")
    @Override
    public Optional<Boolean> favourite() {
        return Optional.ofNullable(favourite);
    }

    /**
     * @return The value of the {@code colour} attribute
     */
    @JsonProperty("colour")
    @Override
    public Optional<String> colour() {
        return Optional.ofNullable(colour);
    }

    /**
     * Copy the current immutable object by setting a <i>present</i> value for the optional {@link UpdateDeviceRequest#name() name} attribute.
     * @param value The value for name
     * @return A modified copy of {@code this} object
     */
    public final ImmutableUpdateDeviceRequest withName(String value) {
        // The present-value setters reject null, so clearing an attribute goes through the
        // Optional overload with Optional.empty().
        @Nullable String newValue = Objects.requireNonNull(value, "name");
        // Equality rather than identity decides reuse here, so setting an equal value returns this
        // unchanged.
        if (Objects.equals(this.name, newValue)) return this;
        return new ImmutableUpdateDeviceRequest(newValue, this.favourite, this.colour);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link UpdateDeviceRequest#name() name} attribute.
     * An equals comparison is used to prevent copying of unchanged values.
     * @param optional A value for name
     * @return A modified copy of {@code this} object
     */
    public final ImmutableUpdateDeviceRequest withName(Optional<String> optional) {
        @Nullable String value = optional.orElse(null);
        if (Objects.equals(this.name, value)) return this;
        return new ImmutableUpdateDeviceRequest(value, this.favourite, this.colour);
    }

    /**
     * Copy the current immutable object by setting a <i>present</i> value for the optional {@link UpdateDeviceRequest#favourite() favourite} attribute.
     * @param value The value for favourite
     * @return A modified copy of {@code this} object
     */
    public final ImmutableUpdateDeviceRequest withFavourite(boolean value) {
        // The primitive is autoboxed, so this path can never clear favourite; only the Optional
        // overload can.
        @Nullable Boolean newValue = value;
        if (Objects.equals(this.favourite, newValue)) return this;
        return new ImmutableUpdateDeviceRequest(this.name, newValue, this.colour);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link UpdateDeviceRequest#favourite() favourite} attribute.
     * An equals comparison is used to prevent copying of unchanged values.
     * @param optional A value for favourite
     * @return A modified copy of {@code this} object
     */
    public final ImmutableUpdateDeviceRequest withFavourite(Optional<Boolean> optional) {
        @Nullable Boolean value = optional.orElse(null);
        if (Objects.equals(this.favourite, value)) return this;
        return new ImmutableUpdateDeviceRequest(this.name, value, this.colour);
    }

    /**
     * Copy the current immutable object by setting a <i>present</i> value for the optional {@link UpdateDeviceRequest#colour() colour} attribute.
     * @param value The value for colour
     * @return A modified copy of {@code this} object
     */
    public final ImmutableUpdateDeviceRequest withColour(String value) {
        @Nullable String newValue = Objects.requireNonNull(value, "colour");
        if (Objects.equals(this.colour, newValue)) return this;
        return new ImmutableUpdateDeviceRequest(this.name, this.favourite, newValue);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link UpdateDeviceRequest#colour() colour} attribute.
     * An equals comparison is used to prevent copying of unchanged values.
     * @param optional A value for colour
     * @return A modified copy of {@code this} object
     */
    public final ImmutableUpdateDeviceRequest withColour(Optional<String> optional) {
        @Nullable String value = optional.orElse(null);
        if (Objects.equals(this.colour, value)) return this;
        return new ImmutableUpdateDeviceRequest(this.name, this.favourite, value);
    }

    /**
     * This instance is equal to all instances of {@code ImmutableUpdateDeviceRequest} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableUpdateDeviceRequest
                && equalTo((ImmutableUpdateDeviceRequest) another);
    }

    private boolean equalTo(ImmutableUpdateDeviceRequest another) {
        return Objects.equals(name, another.name)
                && Objects.equals(favourite, another.favourite)
                && Objects.equals(colour, another.colour);
    }

    /**
     * Computes a hash code from attributes: {@code name}, {@code favourite}, {@code colour}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = 5381;
        // Objects.hashCode maps absent fields to 0, keeping the hash consistent with the
        // null-aware equality above.
        h += (h << 5) + Objects.hashCode(name);
        h += (h << 5) + Objects.hashCode(favourite);
        h += (h << 5) + Objects.hashCode(colour);
        return h;
    }

    /**
     * Prints the immutable value {@code UpdateDeviceRequest} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("UpdateDeviceRequest{");
        if (name != null) {
            builder.append("name=").append(name);
        }
        if (favourite != null) {
            // The length 20 is that of the "UpdateDeviceRequest{" prefix, so a separator is added
            // only after some earlier attribute has been printed.
            if (builder.length() > 20) builder.append(", ");
            builder.append("favourite=").append(favourite);
        }
        if (colour != null) {
            if (builder.length() > 20) builder.append(", ");
            builder.append("colour=").append(colour);
        }
        return builder.append("}").toString();
    }

    /**
     * Utility type used to correctly read immutable object from JSON representation.
     * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
     */
    @Deprecated
    @JsonDeserialize
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    static final class Json implements UpdateDeviceRequest {
        /**
         * A JSON null for an Optional property may bind as null rather than empty, so fromJson
         * null-checks these fields before use.
         */
        @Nullable Optional<String> name = Optional.empty();
        @Nullable Optional<Boolean> favourite = Optional.empty();
        @Nullable Optional<String> colour = Optional.empty();

        @JsonProperty("name")
        public void setName(Optional<String> name) {
            this.name = name;
        }

        @JsonProperty("favourite")
        public void setFavourite(Optional<Boolean> favourite) {
            this.favourite = favourite;
        }

        @JsonProperty("colour")
        public void setColour(Optional<String> colour) {
            this.colour = colour;
        }

        @Override
        public Optional<String> name() { throw new UnsupportedOperationException(); } // Should not be called on deserialization

        @Override
        public Optional<Boolean> favourite() { throw new UnsupportedOperationException(); } // Should not be called on deserialization

        @Override
        public Optional<String> colour() { throw new UnsupportedOperationException(); } // Should not be called on deserialization

    }

    /**
     * @param json A JSON-bindable data structure
     * @return An immutable value type
     * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
     */
    @Deprecated
    @JsonCreator(
            mode = JsonCreator.Mode.DELEGATING)
    static ImmutableUpdateDeviceRequest fromJson(Json json) {
        Builder builder = ImmutableUpdateDeviceRequest.builder();
        // Only a null Optional is skipped; an empty Optional is passed on and explicitly leaves
        // the attribute absent.
        if (json.name != null) {
            builder.name(json.name);
        }
        if (json.favourite != null) {
            builder.favourite(json.favourite);
        }
        if (json.colour != null) {
            builder.colour(json.colour);
        }
        return builder.build();
    }

    /**
     * Creates an immutable copy of a {@link UpdateDeviceRequest} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable UpdateDeviceRequest instance
     */
    public static ImmutableUpdateDeviceRequest copyOf(UpdateDeviceRequest instance) {
        if (instance instanceof ImmutableUpdateDeviceRequest) {
            return (ImmutableUpdateDeviceRequest) instance;
        }
        return ImmutableUpdateDeviceRequest.builder()
                .from(instance)
                .build();
    }

    /**
     * Creates a builder for {@link ImmutableUpdateDeviceRequest ImmutableUpdateDeviceRequest}.
     * @return A new ImmutableUpdateDeviceRequest builder
     */
    public static ImmutableUpdateDeviceRequest.Builder builder() {
        return new ImmutableUpdateDeviceRequest.Builder();
    }

    /**
     * Builds instances of type {@link ImmutableUpdateDeviceRequest ImmutableUpdateDeviceRequest}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    public static final class Builder {
        private @Nullable String name;
        private @Nullable Boolean favourite;
        private @Nullable String colour;

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code UpdateDeviceRequest} instance.
         * Absent optional values will not replace present values.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder from(UpdateDeviceRequest instance) {
            // Absent optionals are skipped, so they leave any value already in the builder
            // unchanged instead of clearing it.
            Objects.requireNonNull(instance, "instance");
            Optional<String> nameOptional = instance.name();
            if (nameOptional.isPresent()) {
                name(nameOptional);
            }
            Optional<Boolean> favouriteOptional = instance.favourite();
            if (favouriteOptional.isPresent()) {
                favourite(favouriteOptional);
            }
            Optional<String> colourOptional = instance.colour();
            if (colourOptional.isPresent()) {
                colour(colourOptional);
            }
            return this;
        }

        /**
         * Initializes the optional value {@link UpdateDeviceRequest#name() name} to name.
         * @param name The value for name
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder name(String name) {
            this.name = Objects.requireNonNull(name, "name");
            return this;
        }

        /**
         * Initializes the optional value {@link UpdateDeviceRequest#name() name} to name.
         * @param name The value for name
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("name")
        public final Builder name(Optional<String> name) {
            this.name = name.orElse(null);
            return this;
        }

        /**
         * Initializes the optional value {@link UpdateDeviceRequest#favourite() favourite} to favourite.
         * @param favourite The value for favourite
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder favourite(boolean favourite) {
            this.favourite = favourite;
            return this;
        }

        /**
         * Initializes the optional value {@link UpdateDeviceRequest#favourite() favourite} to favourite.
         * @param favourite The value for favourite
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("favourite")
        public final Builder favourite(Optional<Boolean> favourite) {
            this.favourite = favourite.orElse(null);
            return this;
        }

        /**
         * Initializes the optional value {@link UpdateDeviceRequest#colour() colour} to colour.
         * @param colour The value for colour
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder colour(String colour) {
            this.colour = Objects.requireNonNull(colour, "colour");
            return this;
        }

        /**
         * Initializes the optional value {@link UpdateDeviceRequest#colour() colour} to colour.
         * @param colour The value for colour
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("colour")
        public final Builder colour(Optional<String> colour) {
            this.colour = colour.orElse(null);
            return this;
        }

        /**
         * Builds a new {@link ImmutableUpdateDeviceRequest ImmutableUpdateDeviceRequest}.
         * @return An immutable instance of UpdateDeviceRequest
         */
        public ImmutableUpdateDeviceRequest build() {
            // No attribute is required, so build never fails, and an all-absent request is valid.
            return new ImmutableUpdateDeviceRequest(
                    name,
                    favourite,
                    colour);
        }
    }
}
