package com.ellevex.sdk.dto.operation;

import com.ellevex.sdk.dto.device.UnlockBetweenWindow;
import com.ellevex.sdk.util.OptionalUpdate;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.time.Duration;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Immutable value for a MUTATE_SETTING operation: unlockDuration may be absent, while
 * unlockBetween is never null after construction.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
public final class ImmutableMutateSetting extends MutateSetting {
  @Nullable
  private final Duration unlockDuration;
  private final OptionalUpdate<UnlockBetweenWindow> unlockBetween;

  // Builder path: a missing unlockBetween falls back to the default declared by MutateSetting, and
  // that default must not be null.
  private ImmutableMutateSetting(Builder builder) {
    this.unlockDuration = builder.unlockDuration;
    if (builder.unlockBetween != null) {
      this.unlockBetween = builder.unlockBetween;
    } else {
      // Calls the superclass accessor because this class overrides unlockBetween() to return the
      // field, which is still unset at this point.
      this.unlockBetween = Objects.requireNonNull(super.unlockBetween(), "unlockBetween");
    }
  }

  // Copy path used by the with* methods; the values are already checked, so no defaulting happens
  // here.
  private ImmutableMutateSetting(
      @Nullable Duration unlockDuration,
      OptionalUpdate<UnlockBetweenWindow> unlockBetween) {
    this.unlockDuration = unlockDuration;
    this.unlockBetween = unlockBetween;
  }

  /**
   * @return The value of the {@code unlockDuration} attribute
   */
  @JsonProperty("unlockDuration")
  @Override
  public Optional<Duration> unlockDuration() {
    return Optional.ofNullable(unlockDuration);
  }

  // NON_DEFAULT leaves unlockBetween out of the JSON when it equals the default, so an untouched
  // window is not sent as a change.
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @JsonProperty("unlockBetween")
  @Override
  public OptionalUpdate<UnlockBetweenWindow> unlockBetween() {
    return unlockBetween;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MutateSetting#unlockDuration() unlockDuration} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for unlockDuration
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMutateSetting withUnlockDuration(Duration value) {
    // The null check comes before the identity check, so a null argument always throws, even when
    // the field is null.
    Duration newValue = Objects.requireNonNull(value, "unlockDuration");
    if (this.unlockDuration == newValue) return this;
    return validate(new ImmutableMutateSetting(newValue, this.unlockBetween));
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link MutateSetting#unlockDuration() unlockDuration} attribute.
   * Use {@code Optional.empty()} to clear the value.
   * @param optional A value for unlockDuration
   * @return A modified copy of {@code this} object
   */
  public final ImmutableMutateSetting withUnlockDuration(Optional<? extends Duration> optional) {
    // An empty Optional clears the duration; when the field is already null this returns this
    // without copying.
    Duration value = optional.orElse(null);
    if (this.unlockDuration == value) return this;
    return validate(new ImmutableMutateSetting(value, this.unlockBetween));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MutateSetting#unlockBetween() unlockBetween} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for unlockBetween
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMutateSetting withUnlockBetween(OptionalUpdate<UnlockBetweenWindow> value) {
    // Identity is checked before the null check, so passing the current instance returns this
    // without a new copy.
    if (this.unlockBetween == value) return this;
    OptionalUpdate<UnlockBetweenWindow> newValue = Objects.requireNonNull(value, "unlockBetween");
    return validate(new ImmutableMutateSetting(this.unlockDuration, newValue));
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableMutateSetting
        && equalTo((ImmutableMutateSetting) another);
  }

  // unlockDuration may be null, so it is compared with Objects.equals; unlockBetween is never null
  // and can call equals directly.
  private boolean equalTo(ImmutableMutateSetting another) {
    return Objects.equals(unlockDuration, another.unlockDuration)
        && unlockBetween.equals(another.unlockBetween);
  }

  /**
   * Computes a hash code from attributes: {@code unlockDuration}, {@code unlockBetween}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Seed 5381 with h += (h << 5) + x, which gives h * 33 + x per attribute; int overflow simply
    // wraps.
    int h = 5381;
    h += (h << 5) + Objects.hashCode(unlockDuration);
    h += (h << 5) + unlockBetween.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code MutateSetting} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("MutateSetting{");
    if (unlockDuration != null) {
      builder.append("unlockDuration=").append(unlockDuration);
    }
    // 14 is the length of "MutateSetting{", so a separator is added only when unlockDuration was
    // written before it.
    if (builder.length() > 14) builder.append(", ");
    builder.append("unlockBetween=").append(unlockBetween);
    return builder.append("}").toString();
  }

  // Jackson first reads the JSON into the Json holder, then this builds through the builder, so
  // absent fields keep the builder defaults.
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableMutateSetting fromJson(Json json) {
    Builder builder = ImmutableMutateSetting.builder();
    if (json.unlockDuration != null) {
      builder.unlockDuration(json.unlockDuration);
    }
    if (json.unlockBetween != null) {
      builder.unlockBetween(json.unlockBetween);
    }
    return builder.build();
  }

  // Runs MutateSetting.validate() on every instance that is built or copied, so invalid
  // combinations fail here rather than later.
  private static ImmutableMutateSetting validate(ImmutableMutateSetting instance) {
    instance.validate();
    return instance;
  }

  /**
   * Creates an immutable copy of a {@link MutateSetting} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable MutateSetting instance
   */
  public static ImmutableMutateSetting copyOf(MutateSetting instance) {
    // Already-immutable instances are returned as they are, without being validated again.
    if (instance instanceof ImmutableMutateSetting) {
      return (ImmutableMutateSetting) instance;
    }
    return ImmutableMutateSetting.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableMutateSetting ImmutableMutateSetting}.
   * <pre>
   * ImmutableMutateSetting.builder()
   *    .unlockDuration(java.time.Duration) // optional {@link MutateSetting#unlockDuration() unlockDuration}
   *    .unlockBetween(com.ellevex.sdk.util.OptionalUpdate&lt;com.ellevex.sdk.dto.device.UnlockBetweenWindow&gt;) // optional {@link MutateSetting#unlockBetween() unlockBetween}
   *    .build();
   * </pre>
   * @return A new ImmutableMutateSetting builder
   */
  public static ImmutableMutateSetting.Builder builder() {
    return new ImmutableMutateSetting.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableMutateSetting ImmutableMutateSetting}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    private @Nullable Duration unlockDuration;
    private @Nullable OptionalUpdate<UnlockBetweenWindow> unlockBetween;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code MutateSetting} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(MutateSetting instance) {
      Objects.requireNonNull(instance, "instance");
      Optional<Duration> unlockDurationOptional = instance.unlockDuration();
      if (unlockDurationOptional.isPresent()) {
        // An absent duration is skipped, so it never clears a duration already set on this
        // builder.
        unlockDuration(unlockDurationOptional);
      }
      // Unlike the duration, unlockBetween is always copied and replaces the builder value; a null
      // from the instance throws.
      unlockBetween(instance.unlockBetween());
      return this;
    }

    /**
     * Initializes the value for the {@link MutateSetting#unlockDuration() unlockDuration} attribute.
     * @param unlockDuration The value for unlockDuration 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder unlockDuration(Duration unlockDuration) {
      this.unlockDuration = Objects.requireNonNull(unlockDuration, "unlockDuration");
      return this;
    }

    /**
     * Initializes the optional value {@link MutateSetting#unlockDuration() unlockDuration} to unlockDuration.
     * @param unlockDuration The value for unlockDuration
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("unlockDuration")
    public final Builder unlockDuration(Optional<? extends Duration> unlockDuration) {
      this.unlockDuration = unlockDuration.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link MutateSetting#unlockBetween() unlockBetween} attribute.
     * @param unlockBetween The value for unlockBetween 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("unlockBetween")
    public final Builder unlockBetween(OptionalUpdate<UnlockBetweenWindow> unlockBetween) {
      this.unlockBetween = Objects.requireNonNull(unlockBetween, "unlockBetween");
      return this;
    }

    /**
     * Builds a new {@link ImmutableMutateSetting ImmutableMutateSetting}.
     * @return An immutable instance of MutateSetting
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableMutateSetting build() {
      return ImmutableMutateSetting.validate(new ImmutableMutateSetting(this));
    }
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * Hide this type from documentation and public API access, as it is considered a generator
   * implementation detail that is not safe to use or rely on.
   */
  
  @Deprecated
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @JsonTypeInfo(use=JsonTypeInfo.Id.NONE)
  @JsonDeserialize
  static final class Json extends MutateSetting {
    /**
     * Starts as Optional.empty() so that a JSON without the field is told apart from an explicit
     * null, which leaves this null.
     */
    @Nullable Optional<Duration> unlockDuration = Optional.empty();
    @Nullable OptionalUpdate<UnlockBetweenWindow> unlockBetween;
    
    @JsonProperty("unlockDuration")
    public void setUnlockDuration(Optional<Duration> unlockDuration) {
      this.unlockDuration = unlockDuration;
    }

    
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("unlockBetween")
    public void setUnlockBetween(OptionalUpdate<UnlockBetweenWindow> unlockBetween) {
      this.unlockBetween = unlockBetween;
    }

    /**
     * The Json holder only carries values for fromJson; its accessors are never meant to be read.
     */
    @Override
    public Optional<Duration> unlockDuration() { throw new UnsupportedOperationException(); }
    @Override
    public OptionalUpdate<UnlockBetweenWindow> unlockBetween() { throw new UnsupportedOperationException(); }
  }
}
