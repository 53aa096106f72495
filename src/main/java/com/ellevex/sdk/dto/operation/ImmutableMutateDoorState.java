package com.ellevex.sdk.dto.operation;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Immutable MUTATE_LOCK operation: lock or unlock the door. locked is required.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
public final class ImmutableMutateDoorState implements MutateDoorState {
  // A primitive, so it can't be null. Whether it was given at all is tracked separately, by
  // lockedIsSet.
  private final boolean locked;

  private ImmutableMutateDoorState(boolean locked) {
    this.locked = locked;
  }

  /**
   * @return The value of the {@code locked} attribute
   */
  @JsonProperty("locked")
  @Override
  public boolean locked() {
    return locked;
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableMutateDoorState
        && locked == ((ImmutableMutateDoorState) another).locked;
  }

  @Override
  public int hashCode() {
    int h = 5381;
    // Boolean.hashCode gives 1231 for true and 1237 for false. So true hashes to 5381 + 172192 +
    // 1231 = 178804, and false to 178810.
    h += (h << 5) + Boolean.hashCode(locked);
    return h;
  }

  @Override
  public String toString() {
    return "MutateDoorState{"
        + "locked=" + locked
        + "}";
  }

  // A missing "locked" leaves the builder without it, so build() throws.
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableMutateDoorState fromJson(Json json) {
    Builder builder = ImmutableMutateDoorState.builder();
    // The flag is tested rather than locked itself, because false is both a real value and the
    // default.
    if (json.lockedIsSet) {
      builder.locked(json.locked);
    }
    return builder.build();
  }

  /**
   * Creates a builder for {@link ImmutableMutateDoorState ImmutableMutateDoorState}.
   * @return A new ImmutableMutateDoorState builder
   */
  public static ImmutableMutateDoorState.Builder builder() {
    return new ImmutableMutateDoorState.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableMutateDoorState ImmutableMutateDoorState}.
   */
  public static final class Builder {
    private boolean locked;
    /**
     * Needed because the primitive default of false can't tell "not set" apart from "set to
     * false".
     */
    private boolean lockedIsSet;

    private Builder() {
    }

    /**
     * Initializes the value for the {@link MutateDoorState#locked() locked} attribute.
     * @param locked The value for locked
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("locked")
    public final Builder locked(boolean locked) {
      this.locked = locked;
      this.lockedIsSet = true;
      return this;
    }

    /**
     * Builds a new {@link ImmutableMutateDoorState ImmutableMutateDoorState}.
     * @return An immutable instance of MutateDoorState
     * @throws java.lang.IllegalStateException if locked is not set
     */
    public ImmutableMutateDoorState build() {
      if (!lockedIsSet) {
        throw new IllegalStateException("Cannot build MutateDoorState, some of required attributes are not set [locked]");
      }
      return new ImmutableMutateDoorState(locked);
    }
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   */
  @Deprecated
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @JsonTypeInfo(use=JsonTypeInfo.Id.NONE)
  @JsonDeserialize
  static final class Json implements MutateDoorState {
    boolean locked;
    /**
     * Set only by setLocked, which is called when the property is present, even when its value is
     * false.
     */
    boolean lockedIsSet;

    @JsonProperty("locked")
    public void setLocked(boolean locked) {
      this.locked = locked;
      this.lockedIsSet = true;
    }

    /**
     * Only fromJson reads this holder, through its fields. The accessor just throws.
     */
    @Override
    public boolean locked() { throw new UnsupportedOperationException(); }
  }
}
