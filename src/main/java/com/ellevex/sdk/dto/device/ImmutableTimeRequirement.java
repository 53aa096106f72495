package com.ellevex.sdk.dto.device;

import com.ellevex.sdk.util.DayOfWeek;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Immutable implementation of {@link TimeRequirement}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableTimeRequirement.builder()}.
 */
@ParametersAreNonnullByDefault
@JsonIgnoreProperties(ignoreUnknown = true)
public final class ImmutableTimeRequirement implements TimeRequirement {
    /**
     * All four fields are non-null after construction. days is an unmodifiable set and may be
     * empty, because days is not a required attribute.
     */
    private final LocalTime start;
    private final LocalTime end;
    private final ZoneId timezone;
    private final Set<DayOfWeek> days;

    private ImmutableTimeRequirement(
            LocalTime start,
            LocalTime end,
            ZoneId timezone,
            Set<DayOfWeek> days) {
        this.start = start;
        this.end = end;
        this.timezone = timezone;
        this.days = days;
    }

    /**
     * @return the start time of the time requirement
     */
    @JsonFormat(pattern = "HH:mm")
    @JsonProperty("start")
    @Override
    public LocalTime start() {
        return start;
    }

    /**
     * @return the end time of the time requirement
     */
    @JsonFormat(pattern = "HH:mm")
    @JsonProperty("end")
    @Override
    public LocalTime end() {
        return end;
    }

    /**
     * @return the timezone of {@link TimeRequirement#start()} and {@link TimeRequirement#end()} values
     */
    @JsonProperty("timezone")
    @Override
    public ZoneId timezone() {
        return timezone;
    }

    /**
     * @return the days that the time requirement is applied to
     */
    @JsonProperty("days")
    @Override
    public Set<DayOfWeek> days() {
        return days;
    }

    /**
     * Copy the current immutable object by setting a value for the {@link TimeRequirement#start() start} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value A new value for start
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableTimeRequirement withStart(LocalTime value) {
        if (this.start == value) return this;
        LocalTime newValue = Objects.requireNonNull(value, "start");
        return new ImmutableTimeRequirement(newValue, this.end, this.timezone, this.days);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link TimeRequirement#end() end} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value A new value for end
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableTimeRequirement withEnd(LocalTime value) {
        if (this.end == value) return this;
        LocalTime newValue = Objects.requireNonNull(value, "end");
        return new ImmutableTimeRequirement(this.start, newValue, this.timezone, this.days);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link TimeRequirement#timezone() timezone} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value A new value for timezone
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableTimeRequirement withTimezone(ZoneId value) {
        // ZoneId instances that are equal may still be distinct objects, and in that case a new
        // copy is made.
        if (this.timezone == value) return this;
        ZoneId newValue = Objects.requireNonNull(value, "timezone");
        return new ImmutableTimeRequirement(this.start, this.end, newValue, this.days);
    }

    /**
     * Copy the current immutable object with elements that replace the content of {@link TimeRequirement#days() days}.
     *
     * @param elements The elements to set
     * @return A modified copy of {@code this} object
     */
    public final ImmutableTimeRequirement withDays(DayOfWeek... elements) {
        // Builds a new set every time, with no identity shortcut. A null element throws
        // NullPointerException, and duplicate days collapse to one.
        Set<DayOfWeek> newValue = createUnmodifiableEnumSet(Arrays.asList(elements));
        return new ImmutableTimeRequirement(this.start, this.end, this.timezone, newValue);
    }

    /**
     * Copy the current immutable object with elements that replace the content of {@link TimeRequirement#days() days}.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param elements An iterable of days elements to set
     * @return A modified copy of {@code this} object
     */
    public final ImmutableTimeRequirement withDays(Iterable<DayOfWeek> elements) {
        // The shortcut fires only when the exact stored set instance is passed back. Any other
        // iterable is copied into a new unmodifiable set.
        if (this.days == elements) return this;
        Set<DayOfWeek> newValue = createUnmodifiableEnumSet(elements);
        return new ImmutableTimeRequirement(this.start, this.end, this.timezone, newValue);
    }

    /**
     * This instance is equal to all instances of {@code ImmutableTimeRequirement} that have equal attribute values.
     *
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableTimeRequirement
                && equalTo((ImmutableTimeRequirement) another);
    }

    private boolean equalTo(ImmutableTimeRequirement another) {
        // Set equality ignores the concrete set type, so an empty set, a singleton and an EnumSet
        // compare equal when they hold the same days.
        return start.equals(another.start)
                && end.equals(another.end)
                && timezone.equals(another.timezone)
                && days.equals(another.days);
    }

    /**
     * Computes a hash code from attributes: {@code start}, {@code end}, {@code timezone}, {@code days}.
     *
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        // Same 33-multiplier fold as the other value types, with attributes in declaration order.
        // Set hash codes depend only on the elements, so they stay consistent with equals across
        // set implementations.
        int h = 5381;
        h += (h << 5) + start.hashCode();
        h += (h << 5) + end.hashCode();
        h += (h << 5) + timezone.hashCode();
        h += (h << 5) + days.hashCode();
        return h;
    }

    /**
     * Prints the immutable value {@code TimeRequirement} with attribute values.
     *
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return "TimeRequirement{"
                + "start=" + start
                + ", end=" + end
                + ", timezone=" + timezone
                + ", days=" + days
                + "}";
    }

    /**
     * Missing start, end or timezone leave their init bits set and make build() throw. If "days"
     * is explicitly null it is skipped, and the result has an empty days set.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    @Deprecated
    static ImmutableTimeRequirement fromJson(Json json) {
        Builder builder = ImmutableTimeRequirement.builder();
        if (json.start != null) {
            builder.start(json.start);
        }
        if (json.end != null) {
            builder.end(json.end);
        }
        if (json.timezone != null) {
            builder.timezone(json.timezone);
        }
        if (json.days != null) {
            builder.addAllDays(json.days);
        }
        return builder.build();
    }

    /**
     * Creates an immutable copy of a {@link TimeRequirement} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     *
     * @param instance The instance to copy
     * @return A copied immutable TimeRequirement instance
     */
    public static ImmutableTimeRequirement copyOf(TimeRequirement instance) {
        if (instance instanceof ImmutableTimeRequirement) {
            return (ImmutableTimeRequirement) instance;
        }
        return ImmutableTimeRequirement.builder()
                .from(instance)
                .build();
    }

    /**
     * Creates a builder for {@link ImmutableTimeRequirement ImmutableTimeRequirement}.
     * <pre>
     * ImmutableTimeRequirement.builder()
     *    .start(java.time.LocalTime) // required {@link TimeRequirement#start() start}
     *    .end(java.time.LocalTime) // required {@link TimeRequirement#end() end}
     *    .timezone(java.time.ZoneId) // required {@link TimeRequirement#timezone() timezone}
     *    .addDays|addAllDays(com.ellevex.sdk.util.DayOfWeek) // {@link TimeRequirement#days() days} elements
     *    .build();
     * </pre>
     *
     * @return A new ImmutableTimeRequirement builder
     */
    public static ImmutableTimeRequirement.Builder builder() {
        return new ImmutableTimeRequirement.Builder();
    }

    /**
     * Builds instances of type {@link ImmutableTimeRequirement ImmutableTimeRequirement}.
     * Initialize attributes and then invoke the {@link #build() build()} method to create an immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    public static final class Builder {
        private static final long INIT_BIT_START = 0x1L;
        private static final long INIT_BIT_END = 0x2L;
        private static final long INIT_BIT_TIMEZONE = 0x4L;
        private long initBits = 0x7L;

        private @Nullable LocalTime start;
        private @Nullable LocalTime end;
        private @Nullable ZoneId timezone;
        /**
         * Uses an EnumSet so that duplicates collapse and iteration follows the enum's declaration
         * order.
         */
        private java.util.EnumSet<DayOfWeek> days = java.util.EnumSet.noneOf(DayOfWeek.class);

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code TimeRequirement} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * Collection elements and entries will be added, not replaced.
         *
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder from(TimeRequirement instance) {
            // Unlike the scalar attributes, which are overwritten, days from the instance are
            // merged with any days already added.
            Objects.requireNonNull(instance, "instance");
            start(instance.start());
            end(instance.end());
            timezone(instance.timezone());
            addAllDays(instance.days());
            return this;
        }

        /**
         * Initializes the value for the {@link TimeRequirement#start() start} attribute.
         *
         * @param start The value for start
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonFormat(pattern = "HH:mm")
        @JsonProperty("start")
        public final Builder start(LocalTime start) {
            this.start = Objects.requireNonNull(start, "start");
            initBits &= ~INIT_BIT_START;
            return this;
        }

        /**
         * Initializes the value for the {@link TimeRequirement#end() end} attribute.
         *
         * @param end The value for end
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonFormat(pattern = "HH:mm")
        @JsonProperty("end")
        public final Builder end(LocalTime end) {
            this.end = Objects.requireNonNull(end, "end");
            initBits &= ~INIT_BIT_END;
            return this;
        }

        /**
         * Initializes the value for the {@link TimeRequirement#timezone() timezone} attribute.
         *
         * @param timezone The value for timezone
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("timezone")
        public final Builder timezone(ZoneId timezone) {
            this.timezone = Objects.requireNonNull(timezone, "timezone");
            initBits &= ~INIT_BIT_TIMEZONE;
            return this;
        }

        /**
         * Adds one element to {@link TimeRequirement#days() days} set.
         *
         * @param element An element
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder addDays(DayOfWeek element) {
            this.days.add(Objects.requireNonNull(element, "days element"));
            return this;
        }

        /**
         * Adds elements to {@link TimeRequirement#days() days} set.
         *
         * @param elements An array of days elements
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder addDays(DayOfWeek... elements) {
            for (DayOfWeek element : elements) {
                this.days.add(Objects.requireNonNull(element, "days element"));
            }
            return this;
        }


        /**
         * Sets or replaces all elements for {@link TimeRequirement#days() days} set.
         *
         * @param elements An iterable of days elements
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("days")
        public final Builder days(Iterable<DayOfWeek> elements) {
            // Clears first, so this call replaces the set. It is the setter Jackson maps to
            // "days".
            this.days.clear();
            return addAllDays(elements);
        }

        /**
         * Adds elements to {@link TimeRequirement#days() days} set.
         *
         * @param elements An iterable of days elements
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder addAllDays(Iterable<DayOfWeek> elements) {
            for (DayOfWeek element : elements) {
                this.days.add(Objects.requireNonNull(element, "days element"));
            }
            return this;
        }

        /**
         * Builds a new {@link ImmutableTimeRequirement ImmutableTimeRequirement}.
         *
         * @return An immutable instance of TimeRequirement
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        public ImmutableTimeRequirement build() {
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            // The days are copied on build, so changing the builder afterwards does not affect
            // instances that were already built.
            return new ImmutableTimeRequirement(
                    start,
                    end,
                    timezone,
                    createUnmodifiableEnumSet(days));
        }

        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<>();
            if ((initBits & INIT_BIT_START) != 0) attributes.add("start");
            if ((initBits & INIT_BIT_END) != 0) attributes.add("end");
            if ((initBits & INIT_BIT_TIMEZONE) != 0) attributes.add("timezone");
            return "Cannot build TimeRequirement, some of required attributes are not set " + attributes;
        }
    }

    /**
     * Returns an immutable empty list for an empty collection and a new ArrayList otherwise. With
     * checkNulls set, a null element throws NullPointerException; skipNulls drops nulls before
     * that check.
     */
    private static <T> List<T> createSafeList(Iterable<? extends T> iterable, boolean skipNulls, boolean checkNulls) {
        ArrayList<T> list;
        if (iterable instanceof Collection<?>) {
            int size = ((Collection<?>) iterable).size();
            if (size == 0) return Collections.emptyList();
            list = new ArrayList<>();
        } else {
            list = new ArrayList<>();
        }
        for (T element : iterable) {
            if (skipNulls && element == null) continue;
            if (checkNulls) Objects.requireNonNull(element, "element");
            list.add(element);
        }
        return list;
    }

    /**
     * EnumSet.copyOf rejects an empty non-EnumSet collection, so size 0 is handled separately. An
     * EnumSet input is copied directly and never reaches that case. Sets of size 0 and 1 use the
     * smaller Collections forms.
     */
    private static <T extends Enum<T>> Set<T> createUnmodifiableEnumSet(Iterable<T> iterable) {
        if (iterable instanceof java.util.EnumSet<?>) {
            return Collections.unmodifiableSet(java.util.EnumSet.copyOf((java.util.EnumSet<T>) iterable));
        }
        List<T> list = createSafeList(iterable, false, true);
        switch(list.size()) {
        case 0:
            return Collections.emptySet();
        case 1:
            return Collections.singleton(list.get(0));
        default:
            return Collections.unmodifiableSet(java.util.EnumSet.copyOf(list));
        }
    }

    /**
     * JSON data type for Jackson.
     */
    @Deprecated
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    @JsonDeserialize
    static final class Json implements TimeRequirement {
        @Nullable LocalTime start;
        @Nullable LocalTime end;
        @Nullable ZoneId timezone;
        /**
         * Defaults to empty so that an absent "days" property gives no days rather than null.
         */
        @Nullable Set<DayOfWeek> days = Collections.emptySet();

        @JsonFormat(pattern = "HH:mm")
        @JsonProperty("start")
        public void setStart(LocalTime start) {
            this.start = start;
        }

        @JsonFormat(pattern = "HH:mm")
        @JsonProperty("end")
        public void setEnd(LocalTime end) {
            this.end = end;
        }

        @JsonProperty("timezone")
        public void setTimezone(ZoneId timezone) {
            this.timezone = timezone;
        }

        @JsonProperty("days")
        public void setDays(Set<DayOfWeek> days) {
            this.days = days;
        }

        @Override
        public LocalTime start() { throw new UnsupportedOperationException(); }

        @Override
        public LocalTime end() { throw new UnsupportedOperationException(); }

        @Override
        public ZoneId timezone() { throw new UnsupportedOperationException(); }

        @Override
        public Set<DayOfWeek> days() { throw new UnsupportedOperationException(); }
    }
}
