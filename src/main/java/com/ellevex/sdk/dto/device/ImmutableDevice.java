package com.ellevex.sdk.dto.device;

import com.ellevex.sdk.dto.Role;
import com.ellevex.sdk.jackson.deserializer.InstantSecondDeserializer;
import com.ellevex.sdk.jackson.serializer.InstantSecondSerializer;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("all")
@ParametersAreNonnullByDefault
public final class ImmutableDevice implements Device {
  private final UUID deviceId;
  private final String name;
  private final @Nullable String colour;
  private final boolean favourite;
  private final @Nullable Instant start;
  private final @Nullable Instant end;
  private final Role role;
  private final DeviceSetting settings;

  /**
   * The constructor does no null checks. Required attributes are guaranteed non-null only because
   * every path in goes through the Builder or a with* method that validates first.
   */
  private ImmutableDevice(
      UUID deviceId,
      String name,
      @Nullable String colour,
      boolean favourite,
      @Nullable Instant start,
      @Nullable Instant end,
      Role role,
      DeviceSetting settings) {
    this.deviceId = deviceId;
    this.name = name;
    this.colour = colour;
    this.favourite = favourite;
    this.start = start;
    this.end = end;
    this.role = role;
    this.settings = settings;
  }

  /**
   * @return The value of the {@code deviceId} attribute
   */
  @JsonProperty("id")
  @Override
  public UUID deviceId() {
    return deviceId;
  }

  /**
   * @return The value of the {@code name} attribute
   */
  @JsonProperty("name")
  @Override
  public String name() {
    return name;
  }

  /**
   * @return The value of the {@code colour} attribute
   */
  @JsonProperty("colour")
  @Override
  public @Nullable String colour() {
    return colour;
  }

  /**
   * @return The value of the {@code favourite} attribute
   */
  @JsonProperty("favourite")
  @Override
  public boolean favourite() {
    return favourite;
  }

  /**
   * @return The value of the {@code start} attribute
   */
  @JsonProperty("start")
  @JsonDeserialize(contentUsing = InstantSecondDeserializer.class)
  @JsonSerialize(contentUsing = InstantSecondSerializer.class)
  @Override
  public Optional<Instant> start() {
    // A null field is exposed as Optional.empty(), so callers never see null from this accessor.
    return Optional.ofNullable(start);
  }

  /**
   * @return The value of the {@code end} attribute
   */
  @JsonProperty("end")
  @JsonDeserialize(contentUsing = InstantSecondDeserializer.class)
  @JsonSerialize(contentUsing = InstantSecondSerializer.class)
  @Override
  public Optional<Instant> end() {
    return Optional.ofNullable(end);
  }

  /**
   * @return The value of the {@code role} attribute
   */
  @JsonProperty("role")
  @Override
  public Role role() {
    return role;
  }

  /**
   * @return The value of the {@code settings} attribute
   */
  @JsonProperty("settings")
  @Override
  public DeviceSetting settings() {
    return settings;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Device#deviceId() deviceId} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning
   * {@code this}.
   *
   * @param value A new value for deviceId
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDevice withDeviceId(UUID value) {
    // The reference check runs before requireNonNull. A null argument can never match the non-null
    // field, so it still reaches requireNonNull and throws.
    if (this.deviceId == value) return this;
    UUID newValue = Objects.requireNonNull(value, "deviceId");
    return new ImmutableDevice(newValue, this.name, this.colour, this.favourite, this.start, this.end, this.role, this.settings);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Device#name() name} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param value A new value for name
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDevice withName(String value) {
    // The null check comes first so the equals call below never receives null and a null name
    // always throws.
    String newValue = Objects.requireNonNull(value, "name");
    if (this.name.equals(newValue)) return this;
    return new ImmutableDevice(this.deviceId, newValue, this.colour, this.favourite, this.start, this.end, this.role, this.settings);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Device#colour() colour} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param value A new value for colour (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDevice withColour(@Nullable String value) {
    if (Objects.equals(this.colour, value)) return this;
    return new ImmutableDevice(this.deviceId, this.name, value, this.favourite, this.start, this.end, this.role, this.settings);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Device#favourite() favourite} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for favourite
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDevice withFavourite(boolean value) {
    if (this.favourite == value) return this;
    return new ImmutableDevice(this.deviceId, this.name, this.colour, value, this.start, this.end, this.role, this.settings);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link Device#start() start} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning
   * {@code this}.
   * @param value The value for start
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDevice withStart(Instant value) {
    Instant newValue = Objects.requireNonNull(value, "start");
    // This compares references only. An equal but distinct Instant still produces a new copy, and
    // the copy is equal to this one.
    if (this.start == newValue) return this;
    return new ImmutableDevice(this.deviceId, this.name, this.colour, this.favourite, newValue, this.end, this.role, this.settings);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Device#start() start} attribute.
   * A shallow reference equality check on the inner value is used to prevent copying of the same value by returning {@code this}.
   * @param optional A value for start
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDevice withStart(Optional<? extends Instant> optional) {
    // An empty Optional clears start to null. The Instant overload, by contrast, rejects null.
    Instant value = optional.orElse(null);
    if (this.start == value) return this;
    return new ImmutableDevice(this.deviceId, this.name, this.colour, this.favourite, value, this.end, this.role, this.settings);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link Device#end() end} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning
   * {@code this}.
   * @param value The value for end
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDevice withEnd(Instant value) {
    Instant newValue = Objects.requireNonNull(value, "end");
    if (this.end == newValue) return this;
    return new ImmutableDevice(this.deviceId, this.name, this.colour, this.favourite, this.start, newValue, this.role, this.settings);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Device#end() end} attribute.
   * A shallow reference equality check on the inner value is used to prevent copying of the same value by returning {@code this}.
   * @param optional A value for end
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDevice withEnd(Optional<? extends Instant> optional) {
    // An empty Optional clears end to null.
    Instant value = optional.orElse(null);
    if (this.end == value) return this;
    return new ImmutableDevice(this.deviceId, this.name, this.colour, this.favourite, this.start, value, this.role, this.settings);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Device#role() role} attribute.
   * A shallow reference equality check followed by an equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for role
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDevice withRole(Role value) {
    // The cheap reference check runs first. The equals check then avoids a copy when the role is
    // equal but is a different instance.
    if (this.role == value) return this;
    Role newValue = Objects.requireNonNull(value, "role");
    if (this.role.equals(newValue)) return this;
    return new ImmutableDevice(this.deviceId, this.name, this.colour, this.favourite, this.start, this.end, newValue, this.settings);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Device#settings() settings} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning
   * {@code this}.
   *
   * @param value A new value for settings
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDevice withSettings(DeviceSetting value) {
    // Only a reference check is done here, so an equal but distinct settings value yields a new
    // instance.
    if (this.settings == value) return this;
    DeviceSetting newValue = Objects.requireNonNull(value, "settings");
    return new ImmutableDevice(this.deviceId, this.name, this.colour, this.favourite, this.start, this.end, this.role, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableDevice} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    // An instanceof check means other Device implementations never compare equal, even when their
    // attributes match.
    return another instanceof ImmutableDevice
        && equalTo((ImmutableDevice) another);
  }

  /**
   * Nullable attributes use Objects.equals. The required ones can call equals directly because
   * construction guarantees they are non-null.
   */
  private boolean equalTo(ImmutableDevice another) {
    return deviceId.equals(another.deviceId)
        && name.equals(another.name)
        && Objects.equals(colour, another.colour)
        && favourite == another.favourite
        && Objects.equals(start, another.start)
        && Objects.equals(end, another.end)
        && role.equals(another.role)
        && settings.equals(another.settings);
  }

  /**
   * Computes a hash code from attributes: {@code deviceId}, {@code name}, {@code colour}, {@code favourite}, {@code start}, {@code end}, {@code role}, {@code settings}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = 33 * h + fieldHash, because (h << 5) + h equals 33 * h. Starting from
    // 5381, the first step gives 5381 * 33 = 177573 plus deviceId.hashCode(). Overflow simply
    // wraps in int arithmetic. The field order matters and mirrors equalTo, so reordering the
    // steps changes every hash value.
    int h = 5381;
    h += (h << 5) + deviceId.hashCode();
    h += (h << 5) + name.hashCode();
    h += (h << 5) + Objects.hashCode(colour);
    h += (h << 5) + Boolean.hashCode(favourite);
    h += (h << 5) + Objects.hashCode(start);
    h += (h << 5) + Objects.hashCode(end);
    h += (h << 5) + role.hashCode();
    h += (h << 5) + settings.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code Device} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("Device")
        .append("{");
    builder.append("deviceId=").append(deviceId);
    builder.append(", ");
    builder.append("name=").append(name);
    // Null optional attributes are left out of the text instead of being printed as null.
    if (colour != null) {
      builder.append(", ");
      builder.append("colour=").append(colour);
    }
    builder.append(", ");
    builder.append("favourite=").append(favourite);
    if (start != null) {
      builder.append(", ");
      builder.append("start=").append(start);
    }
    if (end != null) {
      builder.append(", ");
      builder.append("end=").append(end);
    }
    builder.append(", ");
    builder.append("role=").append(role);
    builder.append(", ");
    builder.append("settings=").append(settings);
    return builder.append("}").toString();
  }

  /**
   * Jackson entry point: builds an instance from the values collected in {@link Json}.
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableDevice fromJson(Json json) {
    ImmutableDevice.Builder builder = ImmutableDevice.builder();
    // Missing required keys are left unset here, so builder.build() throws IllegalStateException
    // naming them rather than creating an instance with null fields.
    if (json.deviceId != null) {
      builder.deviceId(json.deviceId);
    }
    if (json.name != null) {
      builder.name(json.name);
    }
    if (json.colour != null) {
      builder.colour(json.colour);
    }
    // The favouriteIsSet flag separates a missing "favourite" key from an explicit false. Without
    // it, a missing key would silently pass as false instead of failing in build() as a missing
    // required attribute.
    if (json.favouriteIsSet) {
      builder.favourite(json.favourite);
    }
    if (json.start != null) {
      builder.start(json.start);
    }
    if (json.end != null) {
      builder.end(json.end);
    }
    if (json.role != null) {
      builder.role(json.role);
    }
    if (json.settings != null) {
      builder.settings(json.settings);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link Device} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable Device instance
   */
  public static ImmutableDevice copyOf(Device instance) {
    // An existing ImmutableDevice is returned as the same reference with no copy. This is sound
    // because its fields cannot change.
    if (instance instanceof ImmutableDevice) {
      return (ImmutableDevice) instance;
    }
    return ImmutableDevice.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableDevice ImmutableDevice}.
   * @return A new ImmutableDevice builder
   */
  public static ImmutableDevice.Builder builder() {
    return new ImmutableDevice.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableDevice ImmutableDevice}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    private static final long INIT_BIT_DEVICE_ID = 0x1L;
    private static final long INIT_BIT_NAME = 0x2L;
    private static final long INIT_BIT_FAVOURITE = 0x4L;
    private static final long INIT_BIT_ROLE = 0x8L;
    private static final long INIT_BIT_SETTINGS = 0x10L;
    /**
     * Each required attribute owns one bit, and 0x1f sets all five (0x1 | 0x2 | 0x4 | 0x8 | 0x10).
     * Each required setter clears its bit, so build() succeeds only once every bit is zero. A new
     * required attribute needs a new bit, and this mask and formatRequiredAttributesMessage must
     * both be widened to match.
     */
    private long initBits = 0x1f;

    private @Nullable UUID deviceId;
    private @Nullable String name;
    private @Nullable String colour;
    private boolean favourite;
    private @Nullable Instant start;
    private @Nullable Instant end;
    private @Nullable Role role;
    private @Nullable DeviceSetting settings;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code Device} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(Device instance) {
      // Absent optional values are skipped, so values already set on this builder survive the
      // copy. Required values always overwrite.
      Objects.requireNonNull(instance, "instance");
      deviceId(instance.deviceId());
      name(instance.name());
      String colourValue = instance.colour();
      if (colourValue != null) {
        colour(colourValue);
      }
      favourite(instance.favourite());
      Optional<Instant> startOptional = instance.start();
      if (startOptional.isPresent()) {
        start(startOptional);
      }
      Optional<Instant> endOptional = instance.end();
      if (endOptional.isPresent()) {
        end(endOptional);
      }
      role(instance.role());
      settings(instance.settings());
      return this;
    }

    /**
     * Initializes the value for the {@link Device#deviceId() deviceId} attribute.
     * @param deviceId The value for deviceId 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("id")
    public final Builder deviceId(UUID deviceId) {
      this.deviceId = Objects.requireNonNull(deviceId, "deviceId");
      initBits &= ~INIT_BIT_DEVICE_ID;
      return this;
    }

    /**
     * Initializes the value for the {@link Device#name() name} attribute.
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
     * Initializes the optional value {@link Device#colour() colour} to colour.
     * @param colour The value for colour
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("colour")
    public final Builder colour(@Nullable String colour) {
      // Colour is optional, so null is accepted and no init bit is cleared.
      this.colour = colour;
      return this;
    }

    /**
     * Initializes the value for the {@link Device#favourite() favourite} attribute.
     * @param favourite The value for favourite 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("favourite")
    public final Builder favourite(boolean favourite) {
      this.favourite = favourite;
      initBits &= ~INIT_BIT_FAVOURITE;
      return this;
    }

    /**
     * Initializes the optional value {@link Device#start() start} to start.
     * @param start The value for start
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder start(Instant start) {
      // The Instant overload rejects null. To clear start, pass Optional.empty() instead.
      this.start = Objects.requireNonNull(start, "start");
      return this;
    }

    /**
     * Initializes the optional value {@link Device#start() start} to start.
     * @param start The value for start
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("start")
    @JsonDeserialize(contentUsing = InstantSecondDeserializer.class)
    @JsonSerialize(contentUsing = InstantSecondSerializer.class)
    public final Builder start(Optional<? extends Instant> start) {
      // An empty Optional resets start to null, even if a value was set earlier.
      this.start = start.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link Device#end() end} to end.
     * @param end The value for end
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder end(Instant end) {
      // The Instant overload rejects null. To clear end, pass Optional.empty() instead.
      this.end = Objects.requireNonNull(end, "end");
      return this;
    }

    /**
     * Initializes the optional value {@link Device#end() end} to end.
     * @param end The value for end
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("end")
    @JsonDeserialize(contentUsing = InstantSecondDeserializer.class)
    @JsonSerialize(contentUsing = InstantSecondSerializer.class)
    public final Builder end(Optional<? extends Instant> end) {
      // An empty Optional resets end to null, even if a value was set earlier.
      this.end = end.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link Device#role() role} attribute.
     * @param role The value for role 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("role")
    public final Builder role(Role role) {
      this.role = Objects.requireNonNull(role, "role");
      initBits &= ~INIT_BIT_ROLE;
      return this;
    }

    /**
     * Initializes the value for the {@link Device#settings() settings} attribute.
     * @param settings The value for settings 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("settings")
    public final Builder settings(DeviceSetting settings) {
      this.settings = Objects.requireNonNull(settings, "settings");
      initBits &= ~INIT_BIT_SETTINGS;
      return this;
    }

    /**
     * Builds a new {@link ImmutableDevice ImmutableDevice}.
     * @return An immutable instance of Device
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableDevice build() {
      // Any remaining bit means a required setter was never called. In that case the message lists
      // exactly those attributes.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableDevice(deviceId, name, colour, favourite, start, end, role, settings);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_DEVICE_ID) != 0) attributes.add("deviceId");
      if ((initBits & INIT_BIT_NAME) != 0) attributes.add("name");
      if ((initBits & INIT_BIT_FAVOURITE) != 0) attributes.add("favourite");
      if ((initBits & INIT_BIT_ROLE) != 0) attributes.add("role");
      if ((initBits & INIT_BIT_SETTINGS) != 0) attributes.add("settings");
      return "Cannot build Device, some of required attributes are not set " + attributes;
    }
  }

  /**
   * Field auto-detection is turned off, so Jackson fills this holder only through the annotated
   * setters below. Its Device accessors all throw because the object is only a staging area for
   * fromJson and is never meant to be read as a Device.
   */
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @JsonDeserialize
  @Deprecated
  static final class Json implements Device {
    @Nullable UUID deviceId;
    @Nullable String name;
    @Nullable String colour;
    boolean favourite;
    boolean favouriteIsSet;
    /**
     * Start and end default to Optional.empty() so the Optional-taking builder overloads receive a
     * non-null Optional when the key is absent from the JSON.
     */
    @Nullable Optional<Instant> start = Optional.empty();
    @Nullable Optional<Instant> end = Optional.empty();
    @Nullable Role role;
    @Nullable DeviceSetting settings;
    @JsonProperty("id")
    public void setDeviceId(UUID deviceId) {
      this.deviceId = deviceId;
    }
    @JsonProperty("name")
    public void setName(String name) {
      this.name = name;
    }
    @JsonProperty("colour")
    public void setColour(@Nullable String colour) {
      this.colour = colour;
    }
    @JsonProperty("favourite")
    public void setFavourite(boolean favourite) {
      this.favourite = favourite;
      // This marks the key as present so fromJson copies the value even when it is false.
      this.favouriteIsSet = true;
    }
    @JsonProperty("start")
    @JsonDeserialize(contentUsing = InstantSecondDeserializer.class)
    @JsonSerialize(contentUsing = InstantSecondSerializer.class)
    public void setStart(Optional<Instant> start) {
      this.start = start;
    }
    @JsonProperty("end")
    @JsonDeserialize(contentUsing = InstantSecondDeserializer.class)
    @JsonSerialize(contentUsing = InstantSecondSerializer.class)
    public void setEnd(Optional<Instant> end) {
      this.end = end;
    }
    @JsonProperty("role")
    public void setRole(Role role) {
      this.role = role;
    }
    @JsonProperty("settings")
    public void setSettings(DeviceSetting settings) {
      this.settings = settings;
    }
    @Override
    public UUID deviceId() { throw new UnsupportedOperationException(); }
    @Override
    public String name() { throw new UnsupportedOperationException(); }
    @Override
    public String colour() { throw new UnsupportedOperationException(); }
    @Override
    public boolean favourite() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<Instant> start() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<Instant> end() { throw new UnsupportedOperationException(); }
    @Override
    public Role role() { throw new UnsupportedOperationException(); }
    @Override
    public DeviceSetting settings() { throw new UnsupportedOperationException(); }
  }
}
