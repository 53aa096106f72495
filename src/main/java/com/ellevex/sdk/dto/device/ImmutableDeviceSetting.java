package com.ellevex.sdk.dto.device;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@JsonIgnoreProperties(ignoreUnknown = true)
@ParametersAreNonnullByDefault
public final class ImmutableDeviceSetting implements DeviceSetting {
    private final @Nullable UnlockBetweenWindow unlockBetween;
    private final String defaultName;
    private final Set<UUID> tiles;
    /**
     * Non-null only while the Builder constructor runs. Default initializers call back into
     * interface methods that may read other attributes through these accessors, so those reads go
     * through the shim until every attribute is resolved, then it is cleared.
     */
    private transient volatile InitShim initShim;
    private final boolean hidden;
    private final DeviceUsageRequirements usageRequirements;
    private final double delay;
    /**
     * Explicitly set values are fed into the shim first, so any default initializer that reads
     * them sees the set value. Only then are the final fields read, which runs the default
     * initializers for attributes still unset.
     */
    private ImmutableDeviceSetting(Builder builder) {
        this.initShim = new InitShim();
        this.unlockBetween = builder.unlockBetween;
        this.defaultName = builder.defaultName;
        this.tiles = createUnmodifiableSet(builder.tiles);
        if (builder.hiddenIsSet()) {
            initShim.hidden(builder.hidden);
        }
        if (builder.usageRequirements != null) {
            initShim.usageRequirements(builder.usageRequirements);
        }
        if (builder.delayIsSet()) {
            initShim.delay(builder.delay);
        }
        // These reads must come after all explicit values are pushed into the shim; reading
        // earlier would run a default initializer even though a value was supplied.
        this.hidden = initShim.hidden();
        this.usageRequirements = initShim.usageRequirements();
        this.delay = initShim.delay();
        // Clearing the shim switches the accessors over to the final fields for the rest of the
        // object's life.
        this.initShim = null;
    }
    /**
     * Copy constructor for the with-methods. The values come from an existing instance and are
     * stored as they are, with no defaults or checks applied.
     */
    private ImmutableDeviceSetting(
            @Nullable UnlockBetweenWindow unlockBetween,
            String defaultName,
            Set<UUID> tiles,
            boolean hidden,
            DeviceUsageRequirements usageRequirements,
            double delay) {
        this.unlockBetween = unlockBetween;
        this.defaultName = defaultName;
        this.tiles = tiles;
        this.hidden = hidden;
        this.usageRequirements = usageRequirements;
        this.delay = delay;
        this.initShim = null;
    }
    private boolean hiddenInitialize() {
        return DeviceSetting.super.hidden();
    }
    private DeviceUsageRequirements usageRequirementsInitialize() {
        return DeviceSetting.super.usageRequirements();
    }
    private double delayInitialize() {
        return DeviceSetting.super.delay();
    }
    /**
     * @return The value of the {@code unlockBetween} attribute
     */
    @JsonProperty("unlockBetweenWindow")
    @Override
    public Optional<UnlockBetweenWindow> unlockBetween() {
        return Optional.ofNullable(unlockBetween);
    }
    /**
     * @return The value of the {@code defaultName} attribute
     */
    @JsonProperty("defaultName")
    @Override
    public String defaultName() {
        return defaultName;
    }
    /**
     * @return The value of the {@code tiles} attribute
     */
    @JsonProperty("tiles")
    @Override
    public Set<UUID> tiles() {
        return tiles;
    }
    /**
     * @return The value of the {@code hidden} attribute
     */
    @JsonProperty("hidden")
    @Override
    public boolean hidden() {
        // During construction the field may still be unassigned, so the value comes from the shim,
        // which can run the interface default on demand.
        InitShim shim = this.initShim;
        return shim != null
                ? shim.hidden()
                : this.hidden;
    }
    /**
     * @return The value of the {@code usageRequirements} attribute
     */
    @JsonProperty("usageRequirements")
    @Override
    public DeviceUsageRequirements usageRequirements() {
        InitShim shim = this.initShim;
        return shim != null
                ? shim.usageRequirements()
                : this.usageRequirements;
    }
    /**
     * @return The value of the {@code delay} attribute
     */
    @JsonProperty("delay")
    @Override
    public double delay() {
        InitShim shim = this.initShim;
        return shim != null
                ? shim.delay()
                : this.delay;
    }
    /**
     * Copy the current immutable object by setting a value for the {@link DeviceSetting#unlockBetween() unlockBetween} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for unlockBetween
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableDeviceSetting withUnlockBetween(UnlockBetweenWindow value) {
        UnlockBetweenWindow newValue = Objects.requireNonNull(value, "unlockBetween");
        if (this.unlockBetween == newValue) return this;
        return new ImmutableDeviceSetting(newValue, this.defaultName, this.tiles, this.hidden, this.usageRequirements, this.delay);
    }
    /**
     * Copy the current immutable object by setting an optional value for the {@link DeviceSetting#unlockBetween() unlockBetween} attribute.
     * A shallow reference equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for unlockBetween
     * @return A modified copy of {@code this} object
     */
    public final ImmutableDeviceSetting withUnlockBetween(Optional<? extends UnlockBetweenWindow> optional) {
        @Nullable UnlockBetweenWindow value = optional.orElse(null);
        if (this.unlockBetween == value) return this;
        return new ImmutableDeviceSetting(value, this.defaultName, this.tiles, this.hidden, this.usageRequirements, this.delay);
    }
    /**
     * Copy the current immutable object by setting a value for the {@link DeviceSetting#defaultName() defaultName} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for defaultName
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableDeviceSetting withDefaultName(String value) {
        String newValue = Objects.requireNonNull(value, "defaultName");
        if (this.defaultName.equals(newValue)) return this;
        return new ImmutableDeviceSetting(this.unlockBetween, newValue, this.tiles, this.hidden, this.usageRequirements, this.delay);
    }
    /**
     * Copy the current immutable object with elements that replace the content of {@link DeviceSetting#tiles() tiles}.
     * @param elements The elements to set
     * @return A modified copy of {@code this} object
     */
    public final ImmutableDeviceSetting withTiles(UUID... elements) {
        // Null elements throw. Duplicates collapse while keeping first-seen order, so {a, b, a}
        // becomes {a, b}.
        Set<UUID> newValue = createUnmodifiableSet(createSafeList(Arrays.asList(elements), true, false));
        return new ImmutableDeviceSetting(this.unlockBetween, this.defaultName, newValue, this.hidden, this.usageRequirements, this.delay);
    }
    /**
     * Copy the current immutable object with elements that replace the content of {@link DeviceSetting#tiles() tiles}.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param elements An iterable of tiles elements to set
     * @return A modified copy of {@code this} object
     */
    public final ImmutableDeviceSetting withTiles(Iterable<? extends UUID> elements) {
        // A reference check only. An equal but different collection still produces a new instance.
        if (this.tiles == elements) return this;
        Set<UUID> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
        return new ImmutableDeviceSetting(this.unlockBetween, this.defaultName, newValue, this.hidden, this.usageRequirements, this.delay);
    }
    /**
     * Copy the current immutable object by setting a value for the {@link DeviceSetting#hidden() hidden} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for hidden
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableDeviceSetting withHidden(boolean value) {
        if (this.hidden == value) return this;
        return new ImmutableDeviceSetting(this.unlockBetween, this.defaultName, this.tiles, value, this.usageRequirements, this.delay);
    }
    /**
     * Copy the current immutable object by setting a value for the {@link DeviceSetting#usageRequirements() usageRequirements} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for usageRequirements
     * @return A modified copy of {@code this} object
     */
    public final ImmutableDeviceSetting withUsageRequirements(DeviceUsageRequirements value) {
        // The identity check runs before the null check, so passing null fails only because the
        // current value is never null.
        if (this.usageRequirements == value) return this;
        DeviceUsageRequirements newValue = Objects.requireNonNull(value, "usageRequirements");
        return new ImmutableDeviceSetting(this.unlockBetween, this.defaultName, this.tiles, this.hidden, newValue, this.delay);
    }
    /**
     * Copy the current immutable object by setting a value for the {@link DeviceSetting#delay() delay} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for delay
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableDeviceSetting withDelay(double value) {
        // Comparing bit patterns treats NaN as equal to NaN and 0.0 as different from -0.0, which
        // matches equals and hashCode.
        if (Double.doubleToLongBits(this.delay) == Double.doubleToLongBits(value)) return this;
        return new ImmutableDeviceSetting(this.unlockBetween, this.defaultName, this.tiles, this.hidden, this.usageRequirements, value);
    }
    /**
     * This instance is equal to all instances of {@code ImmutableDeviceSetting} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableDeviceSetting
                && equalTo((ImmutableDeviceSetting) another);
    }
    private boolean equalTo(ImmutableDeviceSetting another) {
        return Objects.equals(unlockBetween, another.unlockBetween)
                && defaultName.equals(another.defaultName)
                && tiles.equals(another.tiles)
                && hidden == another.hidden
                && usageRequirements.equals(another.usageRequirements)
                && Double.doubleToLongBits(delay) == Double.doubleToLongBits(another.delay);
    }
    /**
     * Computes a hash code from attributes: {@code unlockBetween}, {@code defaultName}, {@code tiles}, {@code hidden}, {@code usageRequirements}, {@code delay}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        // Each step computes h = h * 33 + fieldHash, with int overflow wrapping. The fields feed
        // in a fixed order, so reordering them changes every hash value.
        int h = 5381;
        h += (h << 5) + Objects.hashCode(unlockBetween);
        h += (h << 5) + defaultName.hashCode();
        h += (h << 5) + tiles.hashCode();
        h += (h << 5) + Boolean.hashCode(hidden);
        h += (h << 5) + usageRequirements.hashCode();
        h += (h << 5) + Double.hashCode(delay);
        return h;
    }
    /**
     * Prints the immutable value {@code DeviceSetting} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("DeviceSetting{");
        if (unlockBetween != null) {
            builder.append("unlockBetween=").append(unlockBetween);
        }
        // The length of "DeviceSetting{" is 14, so a greater length means unlockBetween was
        // appended and needs a separator.
        if (builder.length() > 14) builder.append(", ");
        builder.append("defaultName=").append(defaultName);
        builder.append(", ");
        builder.append("tiles=").append(tiles);
        builder.append(", ");
        builder.append("hidden=").append(hidden);
        builder.append(", ");
        builder.append("usageRequirements=").append(usageRequirements);
        builder.append(", ");
        builder.append("delay=").append(delay);
        return builder.append("}").toString();
    }
    /**
     * Jackson first binds into the mutable Json holder and then goes through the builder. Missing
     * JSON fields therefore keep the builder defaults, and a missing defaultName makes build throw
     * IllegalStateException.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    @Deprecated
    static ImmutableDeviceSetting fromJson(Json json) {
        Builder builder = ImmutableDeviceSetting.builder();
        if (json.unlockBetween != null) {
            builder.unlockBetween(json.unlockBetween);
        }
        if (json.defaultName != null) {
            builder.defaultName(json.defaultName);
        }
        if (json.tiles != null) {
            builder.addAllTiles(json.tiles);
        }
        // Primitive fields cannot be null, so separate flags record whether the JSON contained
        // them. Without the flags, a missing field would be forced to false or 0.0 instead of the
        // interface default.
        if (json.hiddenIsSet) {
            builder.hidden(json.hidden);
        }
        if (json.usageRequirements != null) {
            builder.usageRequirements(json.usageRequirements);
        }
        if (json.delayIsSet) {
            builder.delay(json.delay);
        }
        return builder.build();
    }

    /**
     * Creates an immutable copy of a {@link DeviceSetting} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable DeviceSetting instance
     */
    public static ImmutableDeviceSetting copyOf(DeviceSetting instance) {
        // An instance that is already immutable is returned as it is, with no copy and no default
        // re-evaluation.
        if (instance instanceof ImmutableDeviceSetting) {
            return (ImmutableDeviceSetting) instance;
        }
        return ImmutableDeviceSetting.builder()
                .from(instance)
                .build();
    }

    /**
     * Creates a builder for {@link ImmutableDeviceSetting ImmutableDeviceSetting}.
     * <pre>
     * ImmutableDeviceSetting.builder()
     *    .unlockBetween(com.ellevex.sdk.dto.device.UnlockBetweenWindow) // optional {@link DeviceSetting#unlockBetween() unlockBetween}
     *    .defaultName(String) // required {@link DeviceSetting#defaultName() defaultName}
     *    .addTiles|addAllTiles(UUID) // {@link DeviceSetting#tiles() tiles} elements
     *    .hidden(boolean) // optional {@link DeviceSetting#hidden() hidden}
     *    .usageRequirements(com.ellevex.sdk.dto.device.DeviceUsageRequirements) // optional {@link DeviceSetting#usageRequirements() usageRequirements}
     *    .delay(double) // optional {@link DeviceSetting#delay() delay}
     *    .build();
     * </pre>
     * @return A new ImmutableDeviceSetting builder
     */
    public static ImmutableDeviceSetting.Builder builder() {
        return new ImmutableDeviceSetting.Builder();
    }

    /**
     * A null element throws when checkNulls is set. When skipNulls is set, nulls are dropped
     * before that check. An empty Collection returns a shared immutable empty list without
     * iterating.
     */
    private static <T> List<T> createSafeList(Iterable<? extends T> iterable, boolean checkNulls, boolean skipNulls) {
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
     * The result is always unmodifiable. Sets with more than one element keep insertion order and
     * drop duplicates.
     */
    private static <T> Set<T> createUnmodifiableSet(List<T> list) {
        switch(list.size()) {
        case 0:  return Collections.emptySet();
        case 1:  return Collections.singleton(list.get(0));
        default: Set<T> set = new LinkedHashSet<>(list.size()); set.addAll(list);
                 return Collections.unmodifiableSet(set);
        }
    }
    /**
     * Builds instances of type {@link ImmutableDeviceSetting ImmutableDeviceSetting}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    public static final class Builder {
        /**
         * Bits stay set in initBits until the required attribute is supplied. build succeeds only
         * when initBits reaches 0. OPT bits live in a separate word, so the reused value 0x1 does
         * not clash.
         */
        private static final long INIT_BIT_DEFAULT_NAME = 0x1L;
        private static final long OPT_BIT_HIDDEN = 0x1L;
        private static final long OPT_BIT_DELAY = 0x2L;
        private long initBits = 0x1L;
        private long optBits;
        private @Nullable UnlockBetweenWindow unlockBetween;
        private @Nullable String defaultName;
        private List<UUID> tiles = new ArrayList<UUID>();
        private boolean hidden;
        private @Nullable DeviceUsageRequirements usageRequirements;
        private double delay;
        private Builder() {
        }
        /**
         * Fill a builder with attribute values from the provided {@code DeviceSetting} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * Absent optional values will not replace present values.
         * Collection elements and entries will be added, not replaced.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder from(DeviceSetting instance) {
            // An unlockBetween that is absent leaves any value already set in the builder. tiles
            // are appended, not replaced. Every other attribute is overwritten, and hidden and
            // delay are marked as set, so their defaults will not run.
            Objects.requireNonNull(instance, "instance");
            Optional<UnlockBetweenWindow> unlockBetweenOptional = instance.unlockBetween();
            if (unlockBetweenOptional.isPresent()) {
                unlockBetween(unlockBetweenOptional);
            }
            defaultName(instance.defaultName());
            addAllTiles(instance.tiles());
            hidden(instance.hidden());
            usageRequirements(instance.usageRequirements());
            delay(instance.delay());
            return this;
        }
        /**
         * Initializes the optional value {@link DeviceSetting#unlockBetween() unlockBetween} to unlockBetween.
         * @param unlockBetween The value for unlockBetween
         * @return {@code this} builder for chained invocation
         */
        public final Builder unlockBetween(UnlockBetweenWindow unlockBetween) {
            this.unlockBetween = Objects.requireNonNull(unlockBetween, "unlockBetween");
            return this;
        }
        /**
         * Initializes the optional value {@link DeviceSetting#unlockBetween() unlockBetween} to unlockBetween.
         * @param unlockBetween The value for unlockBetween
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("unlockBetweenWindow")
        public final Builder unlockBetween(Optional<? extends UnlockBetweenWindow> unlockBetween) {
            // An empty Optional clears a value set earlier.
            this.unlockBetween = unlockBetween.isPresent() ? unlockBetween.get() : null;
            return this;
        }
        /**
         * Initializes the value for the {@link DeviceSetting#defaultName() defaultName} attribute.
         * @param defaultName The value for defaultName 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("defaultName")
        public final Builder defaultName(String defaultName) {
            this.defaultName = Objects.requireNonNull(defaultName, "defaultName");
            initBits &= ~INIT_BIT_DEFAULT_NAME;
            return this;
        }
        /**
         * Adds one element to {@link DeviceSetting#tiles() tiles} set.
         * @param element A tiles element
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder addTile(UUID element) {
            this.tiles.add(Objects.requireNonNull(element, "tiles element"));
            return this;
        }
        /**
         * Adds elements to {@link DeviceSetting#tiles() tiles} set.
         * @param elements An array of tiles elements
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder addTiles(UUID... elements) {
            for (UUID element : elements) {
                this.tiles.add(Objects.requireNonNull(element, "tiles element"));
            }
            return this;
        }
        /**
         * Sets or replaces all elements for {@link DeviceSetting#tiles() tiles} set.
         * @param elements An iterable of tiles elements
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("tiles")
        public final Builder tiles(Iterable<? extends UUID> elements) {
            // Unlike addAllTiles, this replaces the elements. It is the method Jackson calls for
            // "tiles".
            this.tiles.clear();
            return addAllTiles(elements);
        }
        /**
         * Adds elements to {@link DeviceSetting#tiles() tiles} set.
         * @param elements An iterable of tiles elements
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder addAllTiles(Iterable<? extends UUID> elements) {
            for (UUID element : elements) {
                this.tiles.add(Objects.requireNonNull(element, "tiles element"));
            }
            return this;
        }
        /**
         * Initializes the value for the {@link DeviceSetting#hidden() hidden} attribute.
         * If not set, this attribute will have a default value as returned by the initializer of {@link DeviceSetting#hidden() hidden}.
         * @param hidden The value for hidden 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("hidden")
        public final Builder hidden(boolean hidden) {
            this.hidden = hidden;
            optBits |= OPT_BIT_HIDDEN;
            return this;
        }
        /**
         * Initializes the value for the {@link DeviceSetting#usageRequirements() usageRequirements} attribute.
         * @param usageRequirements The value for usageRequirements 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("usageRequirements")
        public final Builder usageRequirements(DeviceUsageRequirements usageRequirements) {
            this.usageRequirements = Objects.requireNonNull(usageRequirements, "usageRequirements");
            return this;
        }
        /**
         * Initializes the value for the {@link DeviceSetting#delay() delay} attribute.
         * If not set, this attribute will have a default value as returned by the initializer of {@link DeviceSetting#delay() delay}.
         * @param delay The value for delay 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("delay")
        public final Builder delay(double delay) {
            this.delay = delay;
            optBits |= OPT_BIT_DELAY;
            return this;
        }
        /**
         * Builds a new {@link ImmutableDeviceSetting ImmutableDeviceSetting}.
         * @return An immutable instance of DeviceSetting
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        public ImmutableDeviceSetting build() {
            // The only required attribute is defaultName. A missing value makes build throw and
            // name it in the message.
            if (this.initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            return new ImmutableDeviceSetting(this);
        }
        private boolean hiddenIsSet() {
            return (optBits & OPT_BIT_HIDDEN) != 0;
        }
        private boolean delayIsSet() {
            return (optBits & OPT_BIT_DELAY) != 0;
        }
        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<>();
            if ((initBits & INIT_BIT_DEFAULT_NAME) != 0) attributes.add("defaultName");
            return "Cannot build DeviceSetting, some of required attributes are not set " + attributes;
        }
    }
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    @JsonDeserialize
    @Deprecated
    static final class Json implements DeviceSetting {
        /**
         * Defaults to empty rather than null, so absent JSON means no window. A JSON null may
         * still set it to null, and fromJson's null check covers that.
         */
        @Nullable Optional<UnlockBetweenWindow> unlockBetween = Optional.empty();
        @Nullable String defaultName;
        /**
         * An explicit JSON null for tiles leaves this null, and fromJson then adds nothing.
         */
        @Nullable Set<UUID> tiles = Collections.emptySet();
        boolean hidden;
        boolean hiddenIsSet;
        @Nullable DeviceUsageRequirements usageRequirements;
        double delay;
        boolean delayIsSet;
        Json() {
        }
        @JsonProperty("unlockBetweenWindow")
        public void setUnlockBetween(Optional<UnlockBetweenWindow> unlockBetween) {
            this.unlockBetween = unlockBetween;
        }
        @JsonProperty("defaultName")
        public void setDefaultName(String defaultName) {
            this.defaultName = defaultName;
        }
        @JsonProperty("tiles")
        public void setTiles(Set<UUID> tiles) {
            this.tiles = tiles;
        }
        /**
         * The flag makes an explicit false or 0 differ from an absent field.
         */
        @JsonProperty("hidden")
        public void setHidden(boolean hidden) {
            this.hidden = hidden;
            this.hiddenIsSet = true;
        }
        @JsonProperty("usageRequirements")
        public void setUsageRequirements(DeviceUsageRequirements usageRequirements) {
            this.usageRequirements = usageRequirements;
        }
        @JsonProperty("delay")
        public void setDelay(double delay) {
            this.delay = delay;
            this.delayIsSet = true;
        }
        @Override
        public Optional<UnlockBetweenWindow> unlockBetween() { throw new UnsupportedOperationException(); }
        @Override
        public String defaultName() { throw new UnsupportedOperationException(); }
        @Override
        public Set<UUID> tiles() { throw new UnsupportedOperationException(); }
        @Override
        public boolean hidden() { throw new UnsupportedOperationException(); }
        @Override
        public DeviceUsageRequirements usageRequirements() { throw new UnsupportedOperationException(); }
        @Override
        public double delay() { throw new UnsupportedOperationException(); }
    }
    private final class InitShim {
        /**
         * Each defaulted attribute moves UNINITIALIZED -> INITIALIZING -> INITIALIZED. Meeting
         * INITIALIZING again means a default initializer reached itself through other attributes,
         * which is reported as a cycle instead of recursing without end.
         */
        private byte hiddenBuildStage = STAGE_UNINITIALIZED;
        private boolean hidden;
        boolean hidden() {
            if (hiddenBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
            if (hiddenBuildStage == STAGE_UNINITIALIZED) {
                hiddenBuildStage = STAGE_INITIALIZING;
                this.hidden = hiddenInitialize();
                hiddenBuildStage = STAGE_INITIALIZED;
            }
            return this.hidden;
        }
        void hidden(boolean hidden) {
            this.hidden = hidden;
            hiddenBuildStage = STAGE_INITIALIZED;
        }
        private byte usageRequirementsBuildStage = STAGE_UNINITIALIZED;
        private DeviceUsageRequirements usageRequirements;
        DeviceUsageRequirements usageRequirements() {
            if (usageRequirementsBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
            if (usageRequirementsBuildStage == STAGE_UNINITIALIZED) {
                usageRequirementsBuildStage = STAGE_INITIALIZING;
                // A null default is rejected here, so usageRequirements is never null once an
                // instance exists.
                this.usageRequirements = Objects.requireNonNull(usageRequirementsInitialize(), "usageRequirements");
                usageRequirementsBuildStage = STAGE_INITIALIZED;
            }
            return this.usageRequirements;
        }
        void usageRequirements(DeviceUsageRequirements usageRequirements) {
            this.usageRequirements = usageRequirements;
            usageRequirementsBuildStage = STAGE_INITIALIZED;
        }
        private byte delayBuildStage = STAGE_UNINITIALIZED;
        private double delay;
        double delay() {
            if (delayBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
            if (delayBuildStage == STAGE_UNINITIALIZED) {
                delayBuildStage = STAGE_INITIALIZING;
                this.delay = delayInitialize();
                delayBuildStage = STAGE_INITIALIZED;
            }
            return this.delay;
        }
        void delay(double delay) {
            this.delay = delay;
            delayBuildStage = STAGE_INITIALIZED;
        }
        private String formatInitCycleMessage() {
            List<String> attributes = new ArrayList<>();
            if (hiddenBuildStage == STAGE_INITIALIZING) attributes.add("hidden");
            if (usageRequirementsBuildStage == STAGE_INITIALIZING) attributes.add("usageRequirements");
            if (delayBuildStage == STAGE_INITIALIZING) attributes.add("delay");
            return "Cannot build DeviceSetting, attribute initializers form cycle " + attributes;
        }
    }
    private static final byte STAGE_INITIALIZING = -1;
    private static final byte STAGE_UNINITIALIZED = 0;
    private static final byte STAGE_INITIALIZED = 1;
}
