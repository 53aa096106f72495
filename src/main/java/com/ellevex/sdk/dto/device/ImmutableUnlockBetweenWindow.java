package com.ellevex.sdk.dto.device;

import com.ellevex.sdk.util.DayOfWeek;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Immutable implementation of {@link UnlockBetweenWindow}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableUnlockBetweenWindow.builder()}.
 * Use the static factory method to create immutable instances:
 * {@code ImmutableUnlockBetweenWindow.copyOf()}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@ParametersAreNonnullByDefault
public final class ImmutableUnlockBetweenWindow extends com.ellevex.sdk.dto.device.UnlockBetweenWindow {
    /**
     * Fields are final and every construction path routes through validate(), so a built instance
     * has already passed the abstract type's validation.
     */
    private final java.time.LocalTime start;
    private final java.time.LocalTime end;
    private final java.time.ZoneId timezone;
    private final java.util.Set<com.ellevex.sdk.util.DayOfWeek> days;
    private final java.util.Set<java.time.LocalDate> exceptions;

    /**
     * The constructor does no copying or null checks; callers must pass non-null values and
     * already-unmodifiable sets.
     */
    private ImmutableUnlockBetweenWindow(
            java.time.LocalTime start,
            java.time.LocalTime end,
            java.time.ZoneId timezone,
            java.util.Set<com.ellevex.sdk.util.DayOfWeek> days,
            java.util.Set<java.time.LocalDate> exceptions) {
        this.start = start;
        this.end = end;
        this.timezone = timezone;
        this.days = days;
        this.exceptions = exceptions;
    }

    /**
     * @return The value of the {@code start} attribute
     */
    @JsonFormat(
            pattern = "HH:mm")
    @JsonProperty("start")
    @Override
    public java.time.LocalTime start() {
        return start;
    }

    /**
     * @return The value of the {@code end} attribute
     */
    @JsonFormat(
            pattern = "HH:mm")
    @JsonProperty("end")
    @Override
    public java.time.LocalTime end() {
        return end;
    }

    /**
     * @return The value of the {@code timezone} attribute
     */
    @JsonProperty("timezone")
    @Override
    public java.time.ZoneId timezone() {
        return timezone;
    }

    /**
     * @return The value of the {@code days} attribute
     */
    @JsonProperty("days")
    @Override
    public java.util.Set<com.ellevex.sdk.util.DayOfWeek> days() {
        return days;
    }

    /**
     * @return The value of the {@code exceptions} attribute
     */
    @JsonFormat(
            pattern = "yyyy-MM-dd")
    @JsonProperty("exceptions")
    @Override
    public java.util.Set<java.time.LocalDate> exceptions() {
        return exceptions;
    }

    /**
     * Copy the current immutable object by setting a value for the {@link UnlockBetweenWindow#start() start} attribute.
     * A value strict bits equality used to compare attribute values.
     * @param value A new value for start
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableUnlockBetweenWindow withStart(java.time.LocalTime value) {
        // Reference identity, not equals, decides the shortcut: an equal but distinct LocalTime
        // still produces a new validated copy.
        if (this.start == value) {
            return this;
        }
        // The identity check runs before the null check, so a null only reaches requireNonNull
        // when the current value is non-null, which always holds for built instances.
        java.time.LocalTime newValue = Objects.requireNonNull(value, "start");
        return validate(new ImmutableUnlockBetweenWindow(newValue, this.end, this.timezone, this.days, this.exceptions));
    }

    /**
     * Copy the current immutable object by setting a value for the {@link UnlockBetweenWindow#end() end} attribute.
     * A value strict bits equality used to compare attribute values.
     * @param value A new value for end
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableUnlockBetweenWindow withEnd(java.time.LocalTime value) {
        if (this.end == value) {
            return this;
        }
        java.time.LocalTime newValue = Objects.requireNonNull(value, "end");
        return validate(new ImmutableUnlockBetweenWindow(this.start, newValue, this.timezone, this.days, this.exceptions));
    }

    /**
     * Copy the current immutable object by setting a value for the {@link UnlockBetweenWindow#timezone() timezone} attribute.
     * A value strict bits equality used to compare attribute values.
     * @param value A new value for timezone
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableUnlockBetweenWindow withTimezone(java.time.ZoneId value) {
        if (this.timezone == value) {
            return this;
        }
        java.time.ZoneId newValue = Objects.requireNonNull(value, "timezone");
        return validate(new ImmutableUnlockBetweenWindow(this.start, this.end, newValue, this.days, this.exceptions));
    }

    /**
     * Copy the current immutable object by replacing the {@link UnlockBetweenWindow#days() days} set with the specified elements.
     * Nulls are not permitted as elements.
     * @param elements The elements to set
     * @return A modified copy of {@code this} object
     */
    public final ImmutableUnlockBetweenWindow withDays(com.ellevex.sdk.util.DayOfWeek... elements) {
        // The varargs form has no identity shortcut and always copies and revalidates, even when
        // the days are unchanged.
        Set<com.ellevex.sdk.util.DayOfWeek> newValue = createUnmodifiableEnumSet(Arrays.asList(elements));
        return validate(new ImmutableUnlockBetweenWindow(this.start, this.end, this.timezone, newValue, this.exceptions));
    }

    /**
     * Copy the current immutable object by replacing the {@link UnlockBetweenWindow#days() days} set with the specified elements.
     * A value strict bits equality used to compare nested objects.
     * Nulls are not permitted as elements.
     * @param elements An iterable of days elements to set
     * @return A modified copy of {@code this} object
     */
    public final ImmutableUnlockBetweenWindow withDays(Iterable<com.ellevex.sdk.util.DayOfWeek> elements) {
        // Only the exact same set object returns this; an equal but separate collection is copied.
        if (this.days == elements) {
            return this;
        }
        Set<com.ellevex.sdk.util.DayOfWeek> newValue = createUnmodifiableEnumSet(elements);
        return validate(new ImmutableUnlockBetweenWindow(this.start, this.end, this.timezone, newValue, this.exceptions));
    }

    /**
     * Copy the current immutable object by replacing the {@link UnlockBetweenWindow#exceptions() exceptions} set with the specified elements.
     * Nulls are not permitted as elements.
     * @param elements The elements to set
     * @return A modified copy of {@code this} object
     */
    public final ImmutableUnlockBetweenWindow withExceptions(java.time.LocalDate... elements) {
        // Nulls are rejected with a NullPointerException, not skipped; duplicate dates collapse
        // into one while keeping first-seen order.
        Set<java.time.LocalDate> newValue = createUnmodifiableSet(createSafeList(Arrays.asList(elements), true, false));
        return validate(new ImmutableUnlockBetweenWindow(this.start, this.end, this.timezone, this.days, newValue));
    }

    /**
     * Copy the current immutable object by replacing the {@link UnlockBetweenWindow#exceptions() exceptions} set with the specified elements.
     * A value strict bits equality used to compare nested objects.
     * Nulls are not permitted as elements.
     * @param elements An iterable of exceptions elements to set
     * @return A modified copy of {@code this} object
     */
    public final ImmutableUnlockBetweenWindow withExceptions(Iterable<? extends java.time.LocalDate> elements) {
        if (this.exceptions == elements) {
            return this;
        }
        Set<java.time.LocalDate> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
        return validate(new ImmutableUnlockBetweenWindow(this.start, this.end, this.timezone, this.days, newValue));
    }

    /**
     * This instance is equal to all instances of {@code ImmutableUnlockBetweenWindow} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableUnlockBetweenWindow
                && equalTo((ImmutableUnlockBetweenWindow) another);
    }

    /**
     * Fields are dereferenced directly because every instance holds non-null values, and sets
     * compare by content, so iteration order does not affect equality.
     */
    private boolean equalTo(ImmutableUnlockBetweenWindow another) {
        return start.equals(another.start)
                && end.equals(another.end)
                && timezone.equals(another.timezone)
                && days.equals(another.days)
                && exceptions.equals(another.exceptions);
    }

    /**
     * Computes a hash code from attributes: {@code start}, {@code end}, {@code timezone}, {@code days}, {@code exceptions}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        // This is a djb2-style hash: each step computes h*33 plus the field hash, with int
        // overflow wrapping silently. For example, 5381*33 is 177573 before the start hash is
        // added.
        int h = 5381;
        h += (h << 5) + start.hashCode();
        h += (h << 5) + end.hashCode();
        h += (h << 5) + timezone.hashCode();
        h += (h << 5) + days.hashCode();
        h += (h << 5) + exceptions.hashCode();
        return h;
    }

    /**
     * Prints the immutable value {@code UnlockBetweenWindow} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return "UnlockBetweenWindow{"
                + "start=" + start
                + ", end=" + end
                + ", timezone=" + timezone
                + ", days=" + days
                + ", exceptions=" + exceptions
                + "}";
    }

    /**
     * Utility type used to correctly read immutable object from JSON representation.
     * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
     */
    @Deprecated
    @JsonDeserialize
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    static final class Json extends UnlockBetweenWindow {
        /**
         * Before any setter runs, the collections default to empty sets so that absent JSON arrays
         * become empty. An explicit JSON null can still set them to null, which fromJson
         * tolerates.
         */
        @Nullable
        java.time.LocalTime start;
        @Nullable
        java.time.LocalTime end;
        @Nullable
        java.time.ZoneId timezone;
        @Nullable
        Set<com.ellevex.sdk.util.DayOfWeek> days = Collections.emptySet();
        @Nullable
        Set<java.time.LocalDate> exceptions = Collections.emptySet();

        @JsonFormat(
                pattern = "HH:mm")
        @JsonProperty("start")
        public void setStart(java.time.LocalTime start) {
            this.start = start;
        }

        @JsonFormat(
                pattern = "HH:mm")
        @JsonProperty("end")
        public void setEnd(java.time.LocalTime end) {
            this.end = end;
        }

        @JsonProperty("timezone")
        public void setTimezone(java.time.ZoneId timezone) {
            this.timezone = timezone;
        }

        @JsonProperty("days")
        public void setDays(Set<com.ellevex.sdk.util.DayOfWeek> days) {
            this.days = days;
        }

        @JsonFormat(
                pattern = "yyyy-MM-dd")
        @JsonProperty("exceptions")
        public void setExceptions(Set<java.time.LocalDate> exceptions) {
            this.exceptions = exceptions;
        }

        /**
         * These accessors exist only to satisfy the abstract type; fromJson reads the fields
         * directly.
         */
        @Override
        public java.time.LocalTime start() { throw new UnsupportedOperationException(); } // Should not be called on deserialization

        @Override
        public java.time.LocalTime end() { throw new UnsupportedOperationException(); } // Should not be called on deserialization

        @Override
        public java.time.ZoneId timezone() { throw new UnsupportedOperationException(); } // Should not be called on deserialization

        @Override
        public Set<com.ellevex.sdk.util.DayOfWeek> days() { throw new UnsupportedOperationException(); } // Should not be called on deserialization

        @Override
        public Set<java.time.LocalDate> exceptions() { throw new UnsupportedOperationException(); } // Should not be called on deserialization

    }

    /**
     * @param json A JSON-bindable data structure
     * @return An immutable value type
     * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
     */
    @Deprecated
    @JsonCreator(
            mode = JsonCreator.Mode.DELEGATING)
    static ImmutableUnlockBetweenWindow fromJson(Json json) {
        // A missing start, end or timezone leaves its init bit set, so build() fails with
        // IllegalStateException instead of producing a partial object.
        Builder builder = ImmutableUnlockBetweenWindow.builder();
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
        if (json.exceptions != null) {
            builder.addAllExceptions(json.exceptions);
        }
        return builder.build();
    }

    /**
     * This runs the abstract type's validate() on the new instance; anything it throws propagates
     * to the caller, and no instance escapes.
     */
    private static ImmutableUnlockBetweenWindow validate(ImmutableUnlockBetweenWindow instance) {
        instance.validate();
        return instance;
    }

    /**
     * Creates an immutable copy of a {@link UnlockBetweenWindow} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable UnlockBetweenWindow instance
     */
    public static ImmutableUnlockBetweenWindow copyOf(UnlockBetweenWindow instance) {
        // Instances of this class are returned as is, because they are already immutable and
        // validated.
        if (instance instanceof ImmutableUnlockBetweenWindow) {
            return (ImmutableUnlockBetweenWindow) instance;
        }
        return ImmutableUnlockBetweenWindow.builder()
                .from(instance)
                .build();
    }

    /**
     * Creates a builder for {@link ImmutableUnlockBetweenWindow ImmutableUnlockBetweenWindow}.
     * @return A new ImmutableUnlockBetweenWindow builder
     */
    public static ImmutableUnlockBetweenWindow.Builder builder() {
        return new ImmutableUnlockBetweenWindow.Builder();
    }

    /**
     * Builds instances of type {@link ImmutableUnlockBetweenWindow ImmutableUnlockBetweenWindow}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    public static final class Builder {
        /**
         * Each required attribute owns one bit. initBits starts at 0x7 with all three unset, and
         * each setter clears its own bit. For example, if only start is set, 0x7 & ~0x1 gives 0x6,
         * and build reports end and timezone as missing.
         */
        private static final long INIT_BIT_START = 0x1L;
        private static final long INIT_BIT_END = 0x2L;
        private static final long INIT_BIT_TIMEZONE = 0x4L;
        private long initBits = 0x7L;

        private @Nullable java.time.LocalTime start;
        private @Nullable java.time.LocalTime end;
        private @Nullable java.time.ZoneId timezone;
        /**
         * An EnumSet keeps days deduplicated and in enum declaration order, whatever order they
         * were added in.
         */
        private EnumSet<com.ellevex.sdk.util.DayOfWeek> days = EnumSet.noneOf(com.ellevex.sdk.util.DayOfWeek.class);
        /**
         * A list is used here and deduplicated only at build time, so repeated adds of the same
         * date are harmless.
         */
        private List<java.time.LocalDate> exceptions = new ArrayList<java.time.LocalDate>();

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code UnlockBetweenWindow} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * Collection elements and entries will be added, not replaced.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder from(UnlockBetweenWindow instance) {
            Objects.requireNonNull(instance, "instance");
            start(instance.start());
            end(instance.end());
            timezone(instance.timezone());
            // Collections are appended to any values already in the builder, not replaced; call
            // days() or exceptions() to replace them instead.
            addAllDays(instance.days());
            addAllExceptions(instance.exceptions());
            return this;
        }

        /**
         * Initializes the value for the {@link UnlockBetweenWindow#start() start} attribute.
         * @param start The value for start 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonFormat(
                pattern = "HH:mm")
        @JsonProperty("start")
        public final Builder start(java.time.LocalTime start) {
            this.start = Objects.requireNonNull(start, "start");
            initBits &= ~INIT_BIT_START;
            return this;
        }

        /**
         * Initializes the value for the {@link UnlockBetweenWindow#end() end} attribute.
         * @param end The value for end 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonFormat(
                pattern = "HH:mm")
        @JsonProperty("end")
        public final Builder end(java.time.LocalTime end) {
            this.end = Objects.requireNonNull(end, "end");
            initBits &= ~INIT_BIT_END;
            return this;
        }

        /**
         * Initializes the value for the {@link UnlockBetweenWindow#timezone() timezone} attribute.
         * @param timezone The value for timezone 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("timezone")
        public final Builder timezone(java.time.ZoneId timezone) {
            this.timezone = Objects.requireNonNull(timezone, "timezone");
            initBits &= ~INIT_BIT_TIMEZONE;
            return this;
        }

        /**
         * Adds one element to {@link UnlockBetweenWindow#days() days} set.
         * @param element A days element
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder addDays(com.ellevex.sdk.util.DayOfWeek element) {
            this.days.add(Objects.requireNonNull(element, "days element"));
            return this;
        }

        /**
         * Adds elements to {@link UnlockBetweenWindow#days() days} set.
         * @param elements An array of days elements
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder addDays(com.ellevex.sdk.util.DayOfWeek... elements) {
            for (com.ellevex.sdk.util.DayOfWeek element : elements) {
                this.days.add(Objects.requireNonNull(element, "days element"));
            }
            return this;
        }


        /**
         * Sets or replaces all elements for {@link UnlockBetweenWindow#days() days} set.
         * A tuned bean-friendly alternative to var-args method: {@link #addDays(com.ellevex.sdk.util.DayOfWeek...) addDays}.
         * @param elements An iterable of days elements
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("days")
        public final Builder days(Iterable<com.ellevex.sdk.util.DayOfWeek> elements) {
            // The set is cleared before elements are added, so a null element leaves days partly
            // filled while the builder stays usable.
            this.days.clear();
            return addAllDays(elements);
        }

        /**
         * Adds elements to {@link UnlockBetweenWindow#days() days} set.
         * A tuned bean-friendly alternative to var-args method: {@link #addDays(com.ellevex.sdk.util.DayOfWeek...) addDays}.
         * @param elements An iterable of days elements
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder addAllDays(Iterable<com.ellevex.sdk.util.DayOfWeek> elements) {
            for (com.ellevex.sdk.util.DayOfWeek element : elements) {
                this.days.add(Objects.requireNonNull(element, "days element"));
            }
            return this;
        }

        /**
         * Adds one element to {@link UnlockBetweenWindow#exceptions() exceptions} set.
         * @param element A exceptions element
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder addExceptions(java.time.LocalDate element) {
            this.exceptions.add(Objects.requireNonNull(element, "exceptions element"));
            return this;
        }

        /**
         * Adds elements to {@link UnlockBetweenWindow#exceptions() exceptions} set.
         * @param elements An array of exceptions elements
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder addExceptions(java.time.LocalDate... elements) {
            for (java.time.LocalDate element : elements) {
                this.exceptions.add(Objects.requireNonNull(element, "exceptions element"));
            }
            return this;
        }


        /**
         * Sets or replaces all elements for {@link UnlockBetweenWindow#exceptions() exceptions} set.
         * A tuned bean-friendly alternative to var-args method: {@link #addExceptions(java.time.LocalDate...) addExceptions}.
         * @param elements An iterable of exceptions elements
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonFormat(
                pattern = "yyyy-MM-dd")
        @JsonProperty("exceptions")
        public final Builder exceptions(Iterable<? extends java.time.LocalDate> elements) {
            this.exceptions.clear();
            return addAllExceptions(elements);
        }

        /**
         * Adds elements to {@link UnlockBetweenWindow#exceptions() exceptions} set.
         * A tuned bean-friendly alternative to var-args method: {@link #addExceptions(java.time.LocalDate...) addExceptions}.
         * @param elements An iterable of exceptions elements
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder addAllExceptions(Iterable<? extends java.time.LocalDate> elements) {
            for (java.time.LocalDate element : elements) {
                this.exceptions.add(Objects.requireNonNull(element, "exceptions element"));
            }
            return this;
        }

        /**
         * Builds a new {@link ImmutableUnlockBetweenWindow ImmutableUnlockBetweenWindow}.
         * @return An immutable instance of UnlockBetweenWindow
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        public ImmutableUnlockBetweenWindow build() {
            // Any nonzero initBits means at least one required attribute was never set.
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            return validate(new ImmutableUnlockBetweenWindow(
                    start,
                    end,
                    timezone,
                    createUnmodifiableEnumSet(days),
                    createUnmodifiableSet(exceptions)));
        }

        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<String>();
            if ((initBits & INIT_BIT_START) != 0) attributes.add("start");
            if ((initBits & INIT_BIT_END) != 0) attributes.add("end");
            if ((initBits & INIT_BIT_TIMEZONE) != 0) attributes.add("timezone");
            return "Cannot build UnlockBetweenWindow, some of required attributes are not set " + attributes;
        }
    }

    /**
     * Only null checks and skipping are done here; an empty Collection shortcuts to the shared
     * immutable empty list, so the result must not be modified.
     */
    private static <T> List<T> createSafeList(Iterable<? extends T> iterable, boolean checkNulls, boolean skipNulls) {
        ArrayList<T> list;
        if (iterable instanceof Collection<?>) {
            int size = ((Collection<?>) iterable).size();
            if (size == 0) return Collections.emptyList();
            list = new ArrayList<T>();
        } else {
            list = new ArrayList<T>();
        }
        for (T element : iterable) {
            if (skipNulls && element == null) continue;
            if (checkNulls) Objects.requireNonNull(element, "element");
            list.add(element);
        }
        return list;
    }

    /**
     * Returns an unmodifiable set of the list's elements, keeping their order.
     */
    private static <T> Set<T> createUnmodifiableSet(List<T> list) {
        // Zero and one elements use compact JDK sets. Larger lists go into a LinkedHashSet, which
        // drops duplicates and keeps insertion order.
        switch(list.size()) {
        case 0: return Collections.emptySet();
        case 1: return Collections.singleton(list.get(0));
        default:
            Set<T> set = new LinkedHashSet<T>(list.size());
            set.addAll(list);
            return Collections.unmodifiableSet(set);
        }
    }

    /**
     * Returns an unmodifiable set of the given enum values.
     */
    private static <T extends Enum<T>> Set<T> createUnmodifiableEnumSet(Iterable<T> iterable) {
        // The EnumSet is copied before wrapping, so later changes to the builder's set cannot leak
        // into a built instance.
        if (iterable instanceof EnumSet<?>) {
            return Collections.unmodifiableSet(EnumSet.copyOf((EnumSet<T>) iterable));
        }
        List<T> list = createSafeList(iterable, true, false);
        switch(list.size()) {
        case 0: return Collections.emptySet();
        case 1: return Collections.singleton(list.get(0));
        // EnumSet.copyOf needs a non-empty collection, which is why the size cases above run
        // first.
        default: return Collections.unmodifiableSet(EnumSet.copyOf(list));
        }
    }
}
