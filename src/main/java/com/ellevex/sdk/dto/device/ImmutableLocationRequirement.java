package com.ellevex.sdk.dto.device;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Immutable implementation of {@link LocationRequirement}.
 */
@ParametersAreNonnullByDefault
@JsonIgnoreProperties(ignoreUnknown=true)
public final class ImmutableLocationRequirement implements LocationRequirement {
  private final double latitude;
  private final double longitude;
  private final int radius;
  private final int accuracy;
  private final boolean enabled;

  private ImmutableLocationRequirement(
      double latitude,
      double longitude,
      int radius,
      int accuracy,
      boolean enabled) {
    this.latitude = latitude;
    this.longitude = longitude;
    this.radius = radius;
    this.accuracy = accuracy;
    this.enabled = enabled;
  }

  /**
   * @return latitude
   */
  @JsonProperty("latitude")
  @Override
  public double latitude() {
    return latitude;
  }

  /**
   * @return longitude
   */
  @JsonProperty("longitude")
  @Override
  public double longitude() {
    return longitude;
  }

  /**
   * @return radius
   */
  @JsonProperty("radius")
  @Override
  public int radius() {
    return radius;
  }

  /**
   * @return accuracy
   */
  @JsonProperty("accuracy")
  @Override
  public int accuracy() {
    return accuracy;
  }

  /**
   * @return enabled
   */
  @JsonProperty("enabled")
  @Override
  public boolean enabled() {
    return enabled;
  }

  /**
   * Copy current immutable object by setting a value for the {@link LocationRequirement#latitude() latitude} attribute.
   * A value strict bits equality used to compare attribute values.
   * @param value A new value for latitude
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLocationRequirement withLatitude(double value) {
    // Bit comparison treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==; this
    // matches equalTo, so a returned this is always equal.
    if (Double.doubleToLongBits(this.latitude) == Double.doubleToLongBits(value)) return this;
    return new ImmutableLocationRequirement(value, this.longitude, this.radius, this.accuracy, this.enabled);
  }

  /**
   * Copy current immutable object by setting a value for the {@link LocationRequirement#longitude() longitude} attribute.
   * A value strict bits equality used to compare attribute values.
   * @param value A new value for longitude
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLocationRequirement withLongitude(double value) {
    if (Double.doubleToLongBits(this.longitude) == Double.doubleToLongBits(value)) return this;
    return new ImmutableLocationRequirement(this.latitude, value, this.radius, this.accuracy, this.enabled);
  }

  /**
   * Copy current immutable object by setting a value for the {@link LocationRequirement#radius() radius} attribute.
   * A value equality used to compare attribute values.
   * @param value A new value for radius
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLocationRequirement withRadius(int value) {
    if (this.radius == value) return this;
    return new ImmutableLocationRequirement(this.latitude, this.longitude, value, this.accuracy, this.enabled);
  }

  /**
   * Copy current immutable object by setting a value for the {@link LocationRequirement#accuracy() accuracy} attribute.
   * A value equality used to compare attribute values.
   * @param value A new value for accuracy
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLocationRequirement withAccuracy(int value) {
    if (this.accuracy == value) return this;
    return new ImmutableLocationRequirement(this.latitude, this.longitude, this.radius, value, this.enabled);
  }

  /**
   * Copy current immutable object by setting a value for the {@link LocationRequirement#enabled() enabled} attribute.
   * A value equality used to compare attribute values.
   * @param value A new value for enabled
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLocationRequirement withEnabled(boolean value) {
    if (this.enabled == value) return this;
    return new ImmutableLocationRequirement(this.latitude, this.longitude, this.radius, this.accuracy, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableLocationRequirement} that have equal attribute values.
   * @param another The object to be compared with.
   * @return {@code true} if {@code this} is equal to the {@code another} object.
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableLocationRequirement
        && equalTo((ImmutableLocationRequirement) another);
  }

  private boolean equalTo(ImmutableLocationRequirement another) {
    // Doubles are compared by bits so that equals agrees with Double.hashCode and stays reflexive
    // for NaN.
    return Double.doubleToLongBits(latitude) == Double.doubleToLongBits(another.latitude)
        && Double.doubleToLongBits(longitude) == Double.doubleToLongBits(another.longitude)
        && radius == another.radius
        && accuracy == another.accuracy
        && enabled == another.enabled;
  }

  /**
   * Computes a hash code from attributes: {@code latitude}, {@code longitude}, {@code radius}, {@code accuracy}, {@code enabled}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Same scheme as the other value types: h starts at 5381 and each attribute adds h * 33 plus
    // its hash, in declaration order, with wrapping overflow.
    int h = 5381;
    h += (h << 5) + Double.hashCode(latitude);
    h += (h << 5) + Double.hashCode(longitude);
    h += (h << 5) + radius;
    h += (h << 5) + accuracy;
    h += (h << 5) + Boolean.hashCode(enabled);
    return h;
  }

  /**
   * Prints the immutable value {@code LocationRequirement} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "LocationRequirement{"
        + "latitude=" + latitude
        + ", longitude=" + longitude
        + ", radius=" + radius
        + ", accuracy=" + accuracy
        + ", enabled=" + enabled
        + "}";
  }

  /**
   * Jackson deserializes into the Json holder first; only fields present in the input are passed
   * on, so any missing field makes build() throw IllegalStateException.
   */
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  @Deprecated
  static ImmutableLocationRequirement fromJson(Json json) {
    Builder builder = builder();
    if (json.latitudeIsSet) {
      builder.latitude(json.latitude);
    }
    if (json.longitudeIsSet) {
      builder.longitude(json.longitude);
    }
    if (json.radiusIsSet) {
      builder.radius(json.radius);
    }
    if (json.accuracyIsSet) {
      builder.accuracy(json.accuracy);
    }
    if (json.enabledIsSet) {
      builder.enabled(json.enabled);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link LocationRequirement} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable LocationRequirement instance
   */
  public static ImmutableLocationRequirement copyOf(LocationRequirement instance) {
    // Already immutable, so it is returned as is.
    if (instance instanceof ImmutableLocationRequirement) {
      return (ImmutableLocationRequirement) instance;
    }
    return ImmutableLocationRequirement.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableLocationRequirement ImmutableLocationRequirement}.
   * <pre>
   * ImmutableLocationRequirement.builder()
   *    .latitude(double) // required {@link LocationRequirement#latitude() latitude}
   *    .longitude(double) // required {@link LocationRequirement#longitude() longitude}
   *    .radius(int) // required {@link LocationRequirement#radius() radius}
   *    .accuracy(int) // required {@link LocationRequirement#accuracy() accuracy}
   *    .enabled(boolean) // required {@link LocationRequirement#enabled() enabled}
   *    .build();
   * </pre>
   * @return A new ImmutableLocationRequirement builder
   */
  public static ImmutableLocationRequirement.Builder builder() {
    return new ImmutableLocationRequirement.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableLocationRequirement ImmutableLocationRequirement}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    private static final long INIT_BIT_LATITUDE = 0x1L;
    private static final long INIT_BIT_LONGITUDE = 0x2L;
    private static final long INIT_BIT_RADIUS = 0x4L;
    private static final long INIT_BIT_ACCURACY = 0x8L;
    private static final long INIT_BIT_ENABLED = 0x10L;
    /**
     * One bit per required attribute, 0x1f covering all five; each setter clears its bit and
     * build() requires all bits cleared.
     */
    private long initBits = 0x1f;

    private double latitude;
    private double longitude;
    private int radius;
    private int accuracy;
    private boolean enabled;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code com.ellevex.sdk.dto.device.LocationRequirement} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(LocationRequirement instance) {
      Objects.requireNonNull(instance, "instance");
      // Every attribute is primitive and required, so from() always sets all five and overwrites
      // earlier values.
      latitude(instance.latitude());
      longitude(instance.longitude());
      radius(instance.radius());
      accuracy(instance.accuracy());
      enabled(instance.enabled());
      return this;
    }

    /**
     * Initializes the value for the {@link LocationRequirement#latitude() latitude} attribute.
     * @param latitude The value for latitude 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("latitude")
    public final Builder latitude(double latitude) {
      this.latitude = latitude;
      // Setting a value twice is allowed; the last value wins and the bit stays cleared.
      initBits &= ~INIT_BIT_LATITUDE;
      return this;
    }

    /**
     * Initializes the value for the {@link LocationRequirement#longitude() longitude} attribute.
     * @param longitude The value for longitude 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("longitude")
    public final Builder longitude(double longitude) {
      this.longitude = longitude;
      initBits &= ~INIT_BIT_LONGITUDE;
      return this;
    }

    /**
     * Initializes the value for the {@link LocationRequirement#radius() radius} attribute.
     * @param radius The value for radius 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("radius")
    public final Builder radius(int radius) {
      this.radius = radius;
      initBits &= ~INIT_BIT_RADIUS;
      return this;
    }

    /**
     * Initializes the value for the {@link LocationRequirement#accuracy() accuracy} attribute.
     * @param accuracy The value for accuracy 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("accuracy")
    public final Builder accuracy(int accuracy) {
      this.accuracy = accuracy;
      initBits &= ~INIT_BIT_ACCURACY;
      return this;
    }

    /**
     * Initializes the value for the {@link LocationRequirement#enabled() enabled} attribute.
     * @param enabled The value for enabled 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("enabled")
    public final Builder enabled(boolean enabled) {
      this.enabled = enabled;
      initBits &= ~INIT_BIT_ENABLED;
      return this;
    }

    /**
     * Builds a new {@link ImmutableLocationRequirement ImmutableLocationRequirement}.
     * @return An immutable instance of LocationRequirement
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableLocationRequirement build() {
      // Primitive defaults such as 0 or false cannot mark a missing field, so the bit mask is the
      // only check that each attribute was given.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableLocationRequirement(
          latitude,
          longitude,
          radius,
          accuracy,
          enabled);
    }

    /**
     * Lists missing attributes in declaration order, for example "[radius, enabled]" when only
     * those two bits remain set.
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_LATITUDE) != 0) attributes.add("latitude");
      if ((initBits & INIT_BIT_LONGITUDE) != 0) attributes.add("longitude");
      if ((initBits & INIT_BIT_RADIUS) != 0) attributes.add("radius");
      if ((initBits & INIT_BIT_ACCURACY) != 0) attributes.add("accuracy");
      if ((initBits & INIT_BIT_ENABLED) != 0) attributes.add("enabled");
      return "Cannot build LocationRequirement, some of required attributes are not set " + attributes;
    }
  }

  /**
   * JSON representation
   */
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @JsonDeserialize
  @Deprecated
  static final class Json implements LocationRequirement {
    /**
     * Each IsSet flag records whether JSON supplied the key, since a primitive 0 or false alone
     * cannot tell an explicit value from an absent one.
     */
    double latitude;
    boolean latitudeIsSet;
    double longitude;
    boolean longitudeIsSet;
    int radius;
    boolean radiusIsSet;
    int accuracy;
    boolean accuracyIsSet;
    boolean enabled;
    boolean enabledIsSet;
    @JsonProperty("latitude")
    public void setLatitude(double latitude) {
      this.latitude = latitude;
      this.latitudeIsSet = true;
    }
    @JsonProperty("longitude")
    public void setLongitude(double longitude) {
      this.longitude = longitude;
      this.longitudeIsSet = true;
    }
    @JsonProperty("radius")
    public void setRadius(int radius) {
      this.radius = radius;
      this.radiusIsSet = true;
    }
    @JsonProperty("accuracy")
    public void setAccuracy(int accuracy) {
      this.accuracy = accuracy;
      this.accuracyIsSet = true;
    }
    @JsonProperty("enabled")
    public void setEnabled(boolean enabled) {
      this.enabled = enabled;
      this.enabledIsSet = true;
    }
    /**
     * This holder is used only by fromJson through its fields; its accessors are not meant to be
     * called.
     */
    @Override
    public double latitude() { throw new UnsupportedOperationException(); }
    @Override
    public double longitude() { throw new UnsupportedOperationException(); }
    @Override
    public int radius() { throw new UnsupportedOperationException(); }
    @Override
    public int accuracy() { throw new UnsupportedOperationException(); }
    @Override
    public boolean enabled() { throw new UnsupportedOperationException(); }
  }
}
