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
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A collection of device IDs.
 */
@ParametersAreNonnullByDefault
@JsonIgnoreProperties(ignoreUnknown=true)
public final class ImmutableMultiDeviceResponse implements MultiDeviceResponse {
  /**
   * Always unmodifiable, and unlike the time set in device usage requirements this list keeps
   * duplicates and their order.
   */
  private final List<UUID> deviceIds;

  private ImmutableMultiDeviceResponse(List<UUID> deviceIds) {
    this.deviceIds = deviceIds;
  }

  /**
   * The device IDs.
   * @return the device IDs
   */
  @JsonProperty("deviceIds")
  @Override
  public List<UUID> deviceIds() {
    return deviceIds;
  }

  /**
   * Copy the current immutable object by replacing the {@link MultiDeviceResponse#deviceIds() deviceIds} list with the specified list.
   * Null elements are not supported.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableMultiDeviceResponse withDeviceIds(UUID... elements) {
    // clone is false because createSafeList already made a fresh list, so it can be wrapped
    // directly without a second copy.
    List<UUID> newValue = createUnmodifiableList(false, createSafeList(Arrays.asList(elements), true, false));
    return new ImmutableMultiDeviceResponse(newValue);
  }

  /**
   * Copy the current immutable object by replacing the {@link MultiDeviceResponse#deviceIds() deviceIds} list with the specified list.
   * Null elements are not supported.
   * If the current list instance is passed as an argument, this object is returned.
   * @param elements An iterable of deviceIds elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableMultiDeviceResponse withDeviceIds(Iterable<? extends UUID> elements) {
    // Only the very same list instance short-circuits; an equal but distinct list is copied.
    if (this.deviceIds == elements) return this;
    List<UUID> newValue = createUnmodifiableList(false, createSafeList(elements, true, false));
    return new ImmutableMultiDeviceResponse(newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableMultiDeviceResponse} that have equal attribute values.
   * @param another The object to be compared with.
   * @return {@code true} if {@code this} is equal to the {@code another} object.
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableMultiDeviceResponse
        && equalTo((ImmutableMultiDeviceResponse) another);
  }

  private boolean equalTo(ImmutableMultiDeviceResponse another) {
    return deviceIds.equals(another.deviceIds);
  }

  /**
   * Computes a hash code from attributes: {@code deviceIds}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + deviceIds.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code MultiDeviceResponse} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "MultiDeviceResponse{"
        + "deviceIds=" + deviceIds
        + "}";
  }

  /**
   * Jackson fills the Json holder and the builder then copies the ids, rejecting any null element
   * with NullPointerException.
   */
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  @Deprecated
  static ImmutableMultiDeviceResponse fromJson(Json json) {
    Builder builder = builder();
    // Guards against an explicit JSON null for deviceIds; a missing key leaves the empty default.
    if (json.deviceIds != null) {
      builder.addAllDeviceIds(json.deviceIds);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link MultiDeviceResponse} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable MultiDeviceResponse instance
   */
  public static ImmutableMultiDeviceResponse copyOf(MultiDeviceResponse instance) {
    // Already immutable, so it is returned without copying.
    if (instance instanceof ImmutableMultiDeviceResponse) {
      return (ImmutableMultiDeviceResponse) instance;
    }
    return ImmutableMultiDeviceResponse.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableMultiDeviceResponse ImmutableMultiDeviceResponse}.
   * @return A new ImmutableMultiDeviceResponse builder
   */
  public static ImmutableMultiDeviceResponse.Builder builder() {
    return new ImmutableMultiDeviceResponse.Builder();
  }

  /**
   * Returns the shared empty list for an empty collection; otherwise a new ArrayList that the
   * caller may wrap without cloning.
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
   * When clone is false the list is trimmed and wrapped in place, so the caller must not keep or
   * change it afterwards.
   */
  private static <T> List<T> createUnmodifiableList(boolean clone, List<T> list) {
    switch(list.size()) {
    case 0: return Collections.emptyList();
    case 1: return Collections.singletonList(list.get(0));
    default:
      // The builder passes true because it keeps its own list and may go on adding to it after
      // build().
      if (clone) {
        return Collections.unmodifiableList(new ArrayList<>(list));
      } else {
        if (list instanceof ArrayList<?>) {
          ((ArrayList<?>) list).trimToSize();
        }
        return Collections.unmodifiableList(list);
      }
    }
  }

  /**
   * Builds instances of type {@link ImmutableMultiDeviceResponse ImmutableMultiDeviceResponse}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    private List<UUID> deviceIds = new ArrayList<UUID>();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code com.ellevex.sdk.dto.device.MultiDeviceResponse} instance.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(MultiDeviceResponse instance) {
      Objects.requireNonNull(instance, "instance");
      addAllDeviceIds(instance.deviceIds());
      return this;
    }

    /**
     * Adds one element to {@link MultiDeviceResponse#deviceIds() deviceIds} list.
     * @param element A deviceIds element
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addDeviceIds(UUID element) {
      this.deviceIds.add(Objects.requireNonNull(element, "deviceIds element"));
      return this;
    }

    /**
     * Adds elements to {@link MultiDeviceResponse#deviceIds() deviceIds} list.
     * @param elements An array of deviceIds elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addDeviceIds(UUID... elements) {
      for (UUID element : elements) {
        this.deviceIds.add(Objects.requireNonNull(element, "deviceIds element"));
      }
      return this;
    }


    /**
     * Sets or replaces all elements for {@link MultiDeviceResponse#deviceIds() deviceIds} list.
     * @param elements An iterable of deviceIds elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("deviceIds")
    public final Builder deviceIds(Iterable<? extends UUID> elements) {
      // Clearing first makes this a replace; the add methods only append.
      this.deviceIds.clear();
      return addAllDeviceIds(elements);
    }

    /**
     * Adds elements to {@link MultiDeviceResponse#deviceIds() deviceIds} list.
     * @param elements An iterable of deviceIds elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addAllDeviceIds(Iterable<? extends UUID> elements) {
      for (UUID element : elements) {
        this.deviceIds.add(Objects.requireNonNull(element, "deviceIds element"));
      }
      return this;
    }

    /**
     * Builds a new {@link ImmutableMultiDeviceResponse ImmutableMultiDeviceResponse}.
     * @return An immutable instance of MultiDeviceResponse
     */
    public ImmutableMultiDeviceResponse build() {
      // The builder's list is copied, so later builder calls do not change the built instance.
      return new ImmutableMultiDeviceResponse(createUnmodifiableList(true, deviceIds));
    }
  }

  /**
   * JSON representation
   */
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @JsonDeserialize
  @Deprecated
  static final class Json implements MultiDeviceResponse {
    /**
     * Empty by default when the key is absent; an explicit JSON null sets it to null, which
     * fromJson checks.
     */
    @Nullable List<UUID> deviceIds = Collections.emptyList();
    @JsonProperty("deviceIds")
    public void setDeviceIds(List<UUID> deviceIds) {
      this.deviceIds = deviceIds;
    }
    @Override
    public List<UUID> deviceIds() { throw new UnsupportedOperationException(); }
  }
}
