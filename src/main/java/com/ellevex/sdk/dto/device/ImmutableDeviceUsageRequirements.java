package com.ellevex.sdk.dto.device;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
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

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Immutable implementation of {@link DeviceUsageRequirements}.
 */
@ParametersAreNonnullByDefault
@JsonIgnoreProperties(ignoreUnknown=true)
public final class ImmutableDeviceUsageRequirements implements DeviceUsageRequirements {
  /**
   * Null means no location requirement; the accessor wraps it in an Optional instead of exposing
   * null.
   */
  @Nullable private final LocationRequirement location;
  /**
   * Always unmodifiable: every path that builds an instance passes the set through
   * createUnmodifiableSet.
   */
  private final Set<TimeRequirement> time;

  private ImmutableDeviceUsageRequirements(@Nullable LocationRequirement location, Set<TimeRequirement> time) {
    this.location = location;
    this.time = time;
  }

  /**
   * @return location requirements
   */
  @JsonInclude(JsonInclude.Include.NON_ABSENT)
  @JsonProperty("location")
  @Override
  public Optional<LocationRequirement> location() {
    return Optional.ofNullable(location);
  }

  /**
   * @return time requirements
   */
  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  @JsonProperty("time")
  @Override
  public Set<TimeRequirement> time() {
    return time;
  }

  /**
   * Copy current immutable object by setting a value for the {@link DeviceUsageRequirements#location() location} attribute.
   * Reference equality is used to compare attribute values.
   * @param value A new value for location
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDeviceUsageRequirements withLocation(LocationRequirement value) {
    LocationRequirement newValue = Objects.requireNonNull(value, "location");
    // Reference equality, not equals(): an equal but distinct requirement still produces a new
    // copy.
    if (this.location == newValue) return this;
    return new ImmutableDeviceUsageRequirements(newValue, this.time);
  }

  /**
   * Copy current immutable object by setting an optional value for the {@link DeviceUsageRequirements#location() location} attribute.
   * Reference equality is used on the unwrapped optional value.
   * @param optional A value for location
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDeviceUsageRequirements withLocation(Optional<? extends LocationRequirement> optional) {
    // An empty Optional clears the location, so a copy can drop a requirement that the builder's
    // from() would keep.
    LocationRequirement value = optional.orElse(null);
    if (this.location == value) return this;
    return new ImmutableDeviceUsageRequirements(value, this.time);
  }

  /**
   * Copy the current immutable object by replacing the {@link DeviceUsageRequirements#time() time} set with the specified set.
   * Null elements are not supported.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDeviceUsageRequirements withTime(TimeRequirement... elements) {
    // Duplicates are collapsed by the set, and insertion order of the first occurrence is kept; a
    // null element throws NullPointerException.
    Set<TimeRequirement> newValue = createUnmodifiableSet(createSafeList(Arrays.asList(elements), true, false));
    return new ImmutableDeviceUsageRequirements(this.location, newValue);
  }

  /**
   * Copy the current immutable object by replacing the {@link DeviceUsageRequirements#time() time} set with the specified set.
   * Null elements are not supported.
   * If the current set instance is passed as an argument, this object is returned.
   * @param elements An iterable of time elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDeviceUsageRequirements withTime(Iterable<? extends TimeRequirement> elements) {
    // Passing this object's own set back returns this unchanged; any other iterable, even with
    // equal contents, is copied.
    if (this.time == elements) return this;
    Set<TimeRequirement> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
    return new ImmutableDeviceUsageRequirements(this.location, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableDeviceUsageRequirements} that have equal attribute values.
   * @param another The object to be compared with.
   * @return {@code true} if {@code this} is equal to the {@code another} object.
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableDeviceUsageRequirements
        && equalTo((ImmutableDeviceUsageRequirements) another);
  }

  /**
   * Location may be null, so Objects.equals is needed; time is never null.
   */
  private boolean equalTo(ImmutableDeviceUsageRequirements another) {
    return Objects.equals(location, another.location)
        && time.equals(another.time);
  }

  /**
   * Computes a hash code from attributes: {@code location}, {@code time}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Hash starts at 5381 and each step adds h * 33 plus the attribute hash; overflow simply
    // wraps, which is harmless for hashing.
    int h = 5381;
    h += (h << 5) + Objects.hashCode(location);
    h += (h << 5) + time.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code DeviceUsageRequirements} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("DeviceUsageRequirements{");
    if (location != null) {
      builder.append("location=").append(location);
    }
    // 24 is the length of "DeviceUsageRequirements{", so the separator is added only when location
    // was printed.
    if (builder.length() > 24) builder.append(", ");
    builder.append("time=").append(time);
    return builder.append("}").toString();
  }

  /**
   * Jackson first fills the Json holder and then builds through the builder, so the same null
   * checks apply to parsed input as to code.
   */
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  @Deprecated
  static ImmutableDeviceUsageRequirements fromJson(Json json) {
    Builder builder = builder();
    // A JSON null or missing field leaves the builder defaults: no location and an empty time set.
    if (json.location != null) {
      builder.location(json.location);
    }
    if (json.time != null) {
      builder.addAllTime(json.time);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link DeviceUsageRequirements} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable DeviceUsageRequirements instance
   */
  public static ImmutableDeviceUsageRequirements copyOf(DeviceUsageRequirements instance) {
    // An instance of this class is already immutable, so no copy is made.
    if (instance instanceof ImmutableDeviceUsageRequirements) {
      return (ImmutableDeviceUsageRequirements) instance;
    }
    return ImmutableDeviceUsageRequirements.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableDeviceUsageRequirements ImmutableDeviceUsageRequirements}.
   * @return A new ImmutableDeviceUsageRequirements builder
   */
  public static ImmutableDeviceUsageRequirements.Builder builder() {
    return new ImmutableDeviceUsageRequirements.Builder();
  }

  /**
   * Shared helper for the withTime copies; checkNulls throws on a null element, skipNulls drops
   * it, and an empty collection returns the shared empty list.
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
   * Zero and one elements use the compact JDK sets; larger lists go through LinkedHashSet, which
   * removes duplicates and keeps first-seen order.
   */
  private static <T> Set<T> createUnmodifiableSet(List<T> list) {
    switch(list.size()) {
    case 0: return Collections.emptySet();
    case 1: return Collections.singleton(list.get(0));
    default:
      Set<T> set = new LinkedHashSet<>(list.size());
      set.addAll(list);
      return Collections.unmodifiableSet(set);
    }
  }

  /**
   * Builds instances of type {@link ImmutableDeviceUsageRequirements ImmutableDeviceUsageRequirements}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    @Nullable private LocationRequirement location;
    /**
     * Kept as a list so adds stay cheap; duplicates are only removed in build().
     */
    private List<TimeRequirement> time = new ArrayList<>();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code com.ellevex.sdk.dto.device.DeviceUsageRequirements} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(DeviceUsageRequirements instance) {
      Objects.requireNonNull(instance, "instance");
      Optional<LocationRequirement> locationOptional = instance.location();
      // Absent location in the source leaves any location already set on this builder.
      if (locationOptional.isPresent()) {
        location(locationOptional);
      }
      // Adds to, rather than replaces, the time elements already in the builder.
      addAllTime(instance.time());
      return this;
    }

    /**
     * Initializes the value for the {@link DeviceUsageRequirements#location() location} attribute.
     * @param location The value for location
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder location(LocationRequirement location) {
      this.location = Objects.requireNonNull(location, "location");
      return this;
    }

    /**
     * Initializes the optional value {@link DeviceUsageRequirements#location() location} to location.
     * @param location The value for location
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    @JsonProperty("location")
    public final Builder location(Optional<? extends LocationRequirement> location) {
      // An empty Optional clears a previously set location.
      this.location = location.orElse(null);
      return this;
    }

    /**
     * Adds one element to {@link DeviceUsageRequirements#time() time} set.
     * @param element A time element
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addTime(TimeRequirement element) {
      this.time.add(Objects.requireNonNull(element, "time element"));
      return this;
    }

    /**
     * Adds elements to {@link DeviceUsageRequirements#time() time} set.
     * @param elements An array of time elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addTime(TimeRequirement... elements) {
      for (TimeRequirement element : elements) {
        this.time.add(Objects.requireNonNull(element, "time element"));
      }
      return this;
    }


    /**
     * Sets or replaces all elements for {@link DeviceUsageRequirements#time() time} set.
     * @param elements An iterable of time elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("time")
    public final Builder time(Iterable<? extends TimeRequirement> elements) {
      // Clearing first is what makes this a replace; addAllTime alone would append.
      this.time.clear();
      return addAllTime(elements);
    }

    /**
     * Adds elements to {@link DeviceUsageRequirements#time() time} set.
     * @param elements An iterable of time elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addAllTime(Iterable<? extends TimeRequirement> elements) {
      for (TimeRequirement element : elements) {
        this.time.add(Objects.requireNonNull(element, "time element"));
      }
      return this;
    }

    /**
     * Builds a new {@link ImmutableDeviceUsageRequirements ImmutableDeviceUsageRequirements}.
     * @return An immutable instance of DeviceUsageRequirements
     */
    public ImmutableDeviceUsageRequirements build() {
      // The builder's list is copied into a new set, so later builder changes do not reach the
      // built instance.
      return new ImmutableDeviceUsageRequirements(location, createUnmodifiableSet(time));
    }
  }

  /**
   * JSON representation
   */
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @JsonDeserialize
  @Deprecated
  static final class Json implements DeviceUsageRequirements {
    /**
     * Field stays empty only when JSON omits the key; a JSON null can set it to null, which
     * fromJson tests for.
     */
    @Nullable Optional<LocationRequirement> location = Optional.empty();
    @Nullable Set<TimeRequirement> time = Collections.emptySet();
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    @JsonProperty("location")
    public void setLocation(Optional<LocationRequirement> location) {
      this.location = location;
    }
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("time")
    public void setTime(Set<TimeRequirement> time) {
      this.time = time;
    }
    /**
     * This holder is only read through its fields by fromJson; the interface accessors are never
     * meant to be called.
     */
    @Override
    public Optional<LocationRequirement> location() { throw new UnsupportedOperationException(); }
    @Override
    public Set<TimeRequirement> time() { throw new UnsupportedOperationException(); }
  }
}
