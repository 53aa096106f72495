package com.ellevex.sdk.jwt;

import com.ellevex.sdk.dto.operation.Operation;
import com.ellevex.sdk.jackson.deserializer.InstantSecondDeserializer;
import com.ellevex.sdk.jackson.serializer.InstantSecondSerializer;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Immutable implementation of {@link Claims}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableClaims.builder()}.
 * Use the static factory method to create immutable instances:
 * {@code ImmutableClaims.copyOf()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
public final class ImmutableClaims extends Claims {
  private final UUID userId;
  private final UUID deviceId;
  private final Operation operation;
  private transient final Instant issuedAt;
  private final Instant notBefore;
  private final Instant expiresAt;
  private transient final String uniqueIdentifier;

  // The shim exists only while a constructor runs; it is nulled at the end, so accessors then read
  // the final fields.
  private transient volatile InitShim initShim;

  private ImmutableClaims(Builder builder) {
    this.initShim = new InitShim();
    this.userId = builder.userId;
    this.deviceId = builder.deviceId;
    this.operation = builder.operation;
    // Supplied values are pushed into the shim first, so the superclass defaults for notBefore and
    // expiresAt are only consulted when the builder left them unset.
    if (builder.notBefore != null) {
      initShim.notBefore(builder.notBefore);
    }
    if (builder.expiresAt != null) {
      initShim.expiresAt(builder.expiresAt);
    }
    // Order matters: issuedAt is resolved before notBefore and expiresAt, so a superclass default
    // for those may derive from issuedAt through the shim without a cycle error.
    this.issuedAt = initShim.issuedAt();
    this.notBefore = initShim.notBefore();
    this.expiresAt = initShim.expiresAt();
    this.uniqueIdentifier = initShim.uniqueIdentifier();
    // Clearing the shim after every field is assigned makes the volatile write publish the final
    // values to other threads.
    this.initShim = null;
  }

  // Used by the with* copiers, which always pass all four values, so only issuedAt and
  // uniqueIdentifier come from the superclass defaults.
  private ImmutableClaims(
      UUID userId,
      UUID deviceId,
      Instant notBefore,
      Instant expiresAt,
      Operation operation) {
    this.initShim = new InitShim();
    this.userId = userId;
    this.deviceId = deviceId;
    initShim.notBefore(notBefore);
    initShim.expiresAt(expiresAt);
    this.operation = operation;
    // issuedAt and uniqueIdentifier are recomputed from the superclass, not copied, so every with*
    // copy may get a new issue time and identifier.
    this.issuedAt = initShim.issuedAt();
    this.notBefore = initShim.notBefore();
    this.expiresAt = initShim.expiresAt();
    this.uniqueIdentifier = initShim.uniqueIdentifier();
    this.initShim = null;
  }

  /**
   * The specific user that issued this token in UUID format.
   * <blockquote><pre>
   * {
   *   "iss": "92e27b57-7c0d-4a4d-b6c2-641d8484f1e3"
   * }
   * </pre></blockquote>
   *
   * @return The user id
   */
  @JsonProperty("iss")
  @Override
  public UUID userId() {
    return userId;
  }

  /**
   * The specific device that this Json Web Token is targeted to.
   * It's yet another claim in a UUID string format.
   * <blockquote><pre>
   * {
   *   "sub": "92e27b57-7c0d-4a4d-b6c2-641d8484f1e3"
   * }
   * </pre></blockquote>
   *
   * @return The device id
   */
  @JsonProperty("sub")
  @Override
  public UUID deviceId() {
    return deviceId;
  }

  /**
   * The creation time of the JWT.
   * This claim may be used to determine the age of the JWT.
   *
   * @return The issued at time
   */
  @JsonProperty("iat")
  @JsonSerialize(using = InstantSecondSerializer.class)
  @JsonDeserialize(using = InstantSecondDeserializer.class)
  @Override
  public Instant issuedAt() {
    // While the constructor runs, the shim resolves the value lazily and detects cycles;
    // afterwards the stored field is returned.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.issuedAt()
        : this.issuedAt;
  }

  /**
   * The "Not Before" time claim identifies the point in time before which the JWT MUST NOT be accepted for processing.
   *
   * @return The not before time
   */
  @JsonProperty("nbf")
  @JsonSerialize(using = InstantSecondSerializer.class)
  @JsonDeserialize(using = InstantSecondDeserializer.class)
  @Override
  public Instant notBefore() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.notBefore()
        : this.notBefore;
  }

  /**
   * The expiration time on or after which the JWT MUST NOT be accepted for processing.
   *
   * @return The expiration time
   */
  @JsonProperty("exp")
  @JsonSerialize(using = InstantSecondSerializer.class)
  @JsonDeserialize(using = InstantSecondDeserializer.class)
  @Override
  public Instant expiresAt() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.expiresAt()
        : this.expiresAt;
  }

  /**
   * A unique identifier for the token
   * <blockquote><pre>
   * {
   *   "jti": "62f967a5-0571-4124-b8b1-f5e9705a20a6"
   * }
   * </pre></blockquote>
   *
   * @return The unique identifier
   */
  @JsonProperty("jti")
  @Override
  public String uniqueIdentifier() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.uniqueIdentifier()
        : this.uniqueIdentifier;
  }

  /**
   * The specific operation.
   *
   * @return The operation
   */
  @JsonProperty("operation")
  @Override
  public Operation operation() {
    return operation;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Claims#userId() userId} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for userId
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableClaims withUserId(UUID value) {
    // Reference equality only: an equal but distinct UUID still yields a new copy, with freshly
    // derived issuedAt and uniqueIdentifier.
    if (this.userId == value) return this;
    UUID newValue = Objects.requireNonNull(value, "userId");
    return validate(new ImmutableClaims(newValue, this.deviceId, this.notBefore, this.expiresAt, this.operation));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Claims#deviceId() deviceId} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for deviceId
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableClaims withDeviceId(UUID value) {
    if (this.deviceId == value) return this;
    UUID newValue = Objects.requireNonNull(value, "deviceId");
    return validate(new ImmutableClaims(this.userId, newValue, this.notBefore, this.expiresAt, this.operation));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Claims#notBefore() notBefore} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for notBefore
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableClaims withNotBefore(Instant value) {
    // A null argument differs from the non-null field, so it reaches requireNonNull and throws a
    // NullPointerException.
    if (this.notBefore == value) return this;
    Instant newValue = Objects.requireNonNull(value, "notBefore");
    return validate(new ImmutableClaims(this.userId, this.deviceId, newValue, this.expiresAt, this.operation));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Claims#expiresAt() expiresAt} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for expiresAt
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableClaims withExpiresAt(Instant value) {
    if (this.expiresAt == value) return this;
    Instant newValue = Objects.requireNonNull(value, "expiresAt");
    return validate(new ImmutableClaims(this.userId, this.deviceId, this.notBefore, newValue, this.operation));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Claims#operation() operation} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for operation
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableClaims withOperation(Operation value) {
    if (this.operation == value) return this;
    Operation newValue = Objects.requireNonNull(value, "operation");
    return validate(new ImmutableClaims(this.userId, this.deviceId, this.notBefore, this.expiresAt, newValue));
  }

  /**
   * This instance is equal to all instances of {@code ImmutableClaims} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableClaims
        && equalTo((ImmutableClaims) another);
  }

  // Every field is non-null after construction, so equals needs no null checks. Because issuedAt
  // and uniqueIdentifier are included, two sets of claims built from the same inputs can be
  // unequal.
  private boolean equalTo(ImmutableClaims another) {
    return userId.equals(another.userId)
        && deviceId.equals(another.deviceId)
        && issuedAt.equals(another.issuedAt)
        && notBefore.equals(another.notBefore)
        && expiresAt.equals(another.expiresAt)
        && uniqueIdentifier.equals(another.uniqueIdentifier)
        && operation.equals(another.operation);
  }

  /**
   * Computes a hash code from attributes: {@code userId}, {@code deviceId}, {@code issuedAt}, {@code notBefore}, {@code expiresAt}, {@code uniqueIdentifier}, {@code operation}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // A djb2-style hash that starts at 5381 and computes h*33 + field for each field, in
    // declaration order; int overflow is allowed to wrap.
    int h = 5381;
    h += (h << 5) + userId.hashCode();
    h += (h << 5) + deviceId.hashCode();
    h += (h << 5) + issuedAt.hashCode();
    h += (h << 5) + notBefore.hashCode();
    h += (h << 5) + expiresAt.hashCode();
    h += (h << 5) + uniqueIdentifier.hashCode();
    h += (h << 5) + operation.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code Claims} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "Claims{"
        + "userId=" + userId
        + ", deviceId=" + deviceId
        + ", issuedAt=" + issuedAt
        + ", notBefore=" + notBefore
        + ", expiresAt=" + expiresAt
        + ", uniqueIdentifier=" + uniqueIdentifier
        + ", operation=" + operation
        + "}";
  }

  // Jackson first binds into the mutable Json type and then goes through the builder, so
  // required-field checks and normalize() also run for input that was parsed.
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  @Deprecated
  static ImmutableClaims fromJson(Json json) {
    Builder builder = ImmutableClaims.builder();
    // Null checks skip keys that are missing from the JSON; a missing iss, sub or operation leaves
    // its init bit set, and build() then throws IllegalStateException.
    if (json.userId != null) {
      builder.userId(json.userId);
    }
    if (json.deviceId != null) {
      builder.deviceId(json.deviceId);
    }
    if (json.notBefore != null) {
      builder.notBefore(json.notBefore);
    }
    if (json.expiresAt != null) {
      builder.expiresAt(json.expiresAt);
    }
    if (json.operation != null) {
      builder.operation(json.operation);
    }
    return builder.build();
  }

  // The cast assumes normalize() returns an ImmutableClaims; any other Claims subtype would cause
  // a ClassCastException here.
  private static ImmutableClaims validate(ImmutableClaims instance) {
    return (ImmutableClaims) instance.normalize();
  }

  /**
   * Creates an immutable copy of a {@link Claims} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable Claims instance
   */
  public static ImmutableClaims copyOf(Claims instance) {
    // Instances that are already immutable are returned as they are, without running normalize
    // again.
    if (instance instanceof ImmutableClaims) {
      return (ImmutableClaims) instance;
    }
    return ImmutableClaims.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableClaims ImmutableClaims}.
   * <pre>
   * ImmutableClaims.builder()
   *    .userId(UUID) // required {@link Claims#userId() userId}
   *    .deviceId(UUID) // required {@link Claims#deviceId() deviceId}
   *    .notBefore(java.time.Instant) // optional {@link Claims#notBefore() notBefore}
   *    .expiresAt(java.time.Instant) // optional {@link Claims#expiresAt() expiresAt}
   *    .operation(com.ellevex.sdk.dto.operation.Operation) // required {@link Claims#operation() operation}
   *    .build();
   * </pre>
   * @return A new ImmutableClaims builder
   */
  public static ImmutableClaims.Builder builder() {
    return new ImmutableClaims.Builder();
  }


  /**
   * Builds instances of type {@link ImmutableClaims ImmutableClaims}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * Each required attribute has one bit. initBits starts at 0x7 with all three set, and each
     * required setter clears its own bit. For example, setting only userId leaves 0x6, which
     * reports deviceId and operation as missing.
     */
    private static final long INIT_BIT_USER_ID = 0x1L;
    private static final long INIT_BIT_DEVICE_ID = 0x2L;
    private static final long INIT_BIT_OPERATION = 0x4L;
    private long initBits = 0x7L;

    private @Nullable UUID userId;
    private @Nullable UUID deviceId;
    private @Nullable Instant notBefore;
    private @Nullable Instant expiresAt;
    private @Nullable Operation operation;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code Claims} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(Claims instance) {
      // Calls every accessor on the source; on a Json instance each of them throws
      // UnsupportedOperationException.
      Objects.requireNonNull(instance, "instance");
      userId(instance.userId());
      deviceId(instance.deviceId());
      notBefore(instance.notBefore());
      expiresAt(instance.expiresAt());
      operation(instance.operation());
      return this;
    }

    /**
     * Initializes the value for the {@link Claims#userId() userId} attribute.
     * @param userId The value for userId 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("iss")
    public final Builder userId(UUID userId) {
      this.userId = Objects.requireNonNull(userId, "userId");
      initBits &= ~INIT_BIT_USER_ID;
      return this;
    }

    /**
     * Initializes the value for the {@link Claims#deviceId() deviceId} attribute.
     * @param deviceId The value for deviceId 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("sub")
    public final Builder deviceId(UUID deviceId) {
      this.deviceId = Objects.requireNonNull(deviceId, "deviceId");
      initBits &= ~INIT_BIT_DEVICE_ID;
      return this;
    }

    /**
     * Initializes the value for the {@link Claims#notBefore() notBefore} attribute.
     * @param notBefore The value for notBefore
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("nbf")
    @JsonSerialize(using = InstantSecondSerializer.class)
    @JsonDeserialize(using = InstantSecondDeserializer.class)
    public final Builder notBefore(Instant notBefore) {
      // notBefore and expiresAt have no init bit because they are optional; the superclass
      // supplies a default when they are left unset.
      this.notBefore = Objects.requireNonNull(notBefore, "notBefore");
      return this;
    }

    /**
     * Initializes the value for the {@link Claims#expiresAt() expiresAt} attribute.
     * @param expiresAt The value for expiresAt
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("exp")
    @JsonSerialize(using = InstantSecondSerializer.class)
    @JsonDeserialize(using = InstantSecondDeserializer.class)
    public final Builder expiresAt(Instant expiresAt) {
      this.expiresAt = Objects.requireNonNull(expiresAt, "expiresAt");
      return this;
    }

    /**
     * Initializes the value for the {@link Claims#operation() operation} attribute.
     * @param operation The value for operation 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("operation")
    public final Builder operation(Operation operation) {
      this.operation = Objects.requireNonNull(operation, "operation");
      initBits &= ~INIT_BIT_OPERATION;
      return this;
    }

    /**
     * Builds a new {@link ImmutableClaims ImmutableClaims}.
     * @return An immutable instance of Claims
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableClaims build() {
      // Any required bit still set makes build fail before construction, and the message lists
      // every missing attribute at once.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return ImmutableClaims.validate(new ImmutableClaims(this));
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_USER_ID) != 0) attributes.add("userId");
      if ((initBits & INIT_BIT_DEVICE_ID) != 0) attributes.add("deviceId");
      if ((initBits & INIT_BIT_OPERATION) != 0) attributes.add("operation");
      return "Cannot build Claims, some of required attributes are not set " + attributes;
    }
  }

  /**
   * JSON immutable binding type, used only for deserialization.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json extends Claims {
    @Nullable UUID userId;
    @Nullable UUID deviceId;
    @Nullable Instant notBefore;
    @Nullable Instant expiresAt;
    @Nullable Operation operation;

    @JsonProperty("iss")
    public void setUserId(UUID userId) {
      this.userId = userId;
    }

    @JsonProperty("sub")
    public void setDeviceId(UUID deviceId) {
      this.deviceId = deviceId;
    }

    @JsonProperty("nbf")
    @JsonSerialize(using = InstantSecondSerializer.class)
    @JsonDeserialize(using = InstantSecondDeserializer.class)
    public void setNotBefore(Instant notBefore) {
      this.notBefore = notBefore;
    }

    @JsonProperty("exp")
    @JsonSerialize(using = InstantSecondSerializer.class)
    @JsonDeserialize(using = InstantSecondDeserializer.class)
    public void setExpiresAt(Instant expiresAt) {
      this.expiresAt = expiresAt;
    }

    @JsonProperty("operation")
    public void setOperation(Operation operation) {
      this.operation = operation;
    }

    /**
     * This type is only a container for bound values. Its accessors are never meant to be called,
     * and throwing makes misuse obvious.
     */
    @Override
    public UUID userId() { throw new UnsupportedOperationException(); }

    @Override
    public UUID deviceId() { throw new UnsupportedOperationException(); }

    @JsonIgnore
    @Override
    public Instant issuedAt() { throw new UnsupportedOperationException(); }

    @Override
    public Instant notBefore() { throw new UnsupportedOperationException(); }

    @Override
    public Instant expiresAt() { throw new UnsupportedOperationException(); }

    @JsonIgnore
    @Override
    public String uniqueIdentifier() { throw new UnsupportedOperationException(); }

    @Override
    public Operation operation() { throw new UnsupportedOperationException(); }
  }

  // Per-attribute stage tracking: UNINITIALIZED (0) means not yet computed, INITIALIZING (-1)
  // means being computed, and INITIALIZED (1) means cached.
  private final class InitShim {
    private byte issuedAtBuildStage = STAGE_UNINITIALIZED;
    private Instant issuedAt;

    Instant issuedAt() {
      // Re-entering while INITIALIZING means a superclass default depends, directly or indirectly,
      // on itself; this fails fast instead of recursing until the stack overflows.
      if (issuedAtBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (issuedAtBuildStage == STAGE_UNINITIALIZED) {
        issuedAtBuildStage = STAGE_INITIALIZING;
        // The stage is set before the call so that a recursive read is detected. If the default
        // throws, the stage stays INITIALIZING, but the instance is abandoned anyway.
        this.issuedAt = Objects.requireNonNull(ImmutableClaims.super.issuedAt(), "issuedAt");
        issuedAtBuildStage = STAGE_INITIALIZED;
      }
      return this.issuedAt;
    }

    private byte notBeforeBuildStage = STAGE_UNINITIALIZED;
    private Instant notBefore;

    Instant notBefore() {
      if (notBeforeBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (notBeforeBuildStage == STAGE_UNINITIALIZED) {
        notBeforeBuildStage = STAGE_INITIALIZING;
        this.notBefore = Objects.requireNonNull(ImmutableClaims.super.notBefore(), "notBefore");
        notBeforeBuildStage = STAGE_INITIALIZED;
      }
      return this.notBefore;
    }

    /**
     * An explicit value marks the stage INITIALIZED at once, so the superclass default is never
     * invoked for it.
     */
    void notBefore(Instant notBefore) {
      this.notBefore = notBefore;
      notBeforeBuildStage = STAGE_INITIALIZED;
    }

    private byte expiresAtBuildStage = STAGE_UNINITIALIZED;
    private Instant expiresAt;

    Instant expiresAt() {
      if (expiresAtBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (expiresAtBuildStage == STAGE_UNINITIALIZED) {
        expiresAtBuildStage = STAGE_INITIALIZING;
        this.expiresAt = Objects.requireNonNull(ImmutableClaims.super.expiresAt(), "expiresAt");
        expiresAtBuildStage = STAGE_INITIALIZED;
      }
      return this.expiresAt;
    }

    void expiresAt(Instant expiresAt) {
      this.expiresAt = expiresAt;
      expiresAtBuildStage = STAGE_INITIALIZED;
    }

    private byte uniqueIdentifierBuildStage = STAGE_UNINITIALIZED;
    private String uniqueIdentifier;

    String uniqueIdentifier() {
      if (uniqueIdentifierBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (uniqueIdentifierBuildStage == STAGE_UNINITIALIZED) {
        uniqueIdentifierBuildStage = STAGE_INITIALIZING;
        this.uniqueIdentifier = Objects.requireNonNull(ImmutableClaims.super.uniqueIdentifier(), "uniqueIdentifier");
        uniqueIdentifierBuildStage = STAGE_INITIALIZED;
      }
      return this.uniqueIdentifier;
    }

    /**
     * All attributes still INITIALIZING are listed, which shows the full chain of the cycle.
     */
    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (issuedAtBuildStage == STAGE_INITIALIZING) attributes.add("issuedAt");
      if (notBeforeBuildStage == STAGE_INITIALIZING) attributes.add("notBefore");
      if (expiresAtBuildStage == STAGE_INITIALIZING) attributes.add("expiresAt");
      if (uniqueIdentifierBuildStage == STAGE_INITIALIZING) attributes.add("uniqueIdentifier");
      return "Cannot build Claims, attribute initializers form cycle " + attributes;
    }
  }

  // The stage constants are only compared for identity; their numeric values carry no other
  // meaning.
  private static final byte STAGE_INITIALIZED = 1;
  private static final byte STAGE_UNINITIALIZED = 0;
  private static final byte STAGE_INITIALIZING = -1;
}
