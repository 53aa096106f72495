package com.ellevex.sdk.dto.operation;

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
 * Immutable wrapper holding a single required operation; the builder refuses to build without it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
public final class ImmutableOperationWrapper extends OperationWrapper {
  private final Operation operation;

  private ImmutableOperationWrapper(Operation operation) {
    this.operation = operation;
  }

  /**
   * @return The value of the {@code operation} attribute
   */
  @JsonProperty("operation")
  @Override
  public Operation operation() {
    return operation;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link OperationWrapper#operation() operation} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for operation
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableOperationWrapper withOperation(Operation value) {
    // Identity is checked before the null check, so a null argument throws only when the field is
    // non-null, which it always is after build.
    if (this.operation == value) return this;
    Operation newValue = Objects.requireNonNull(value, "operation");
    return new ImmutableOperationWrapper(newValue);
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableOperationWrapper
        && equalTo((ImmutableOperationWrapper) another);
  }

  private boolean equalTo(ImmutableOperationWrapper another) {
    return operation.equals(another.operation);
  }

  /**
   * Computes a hash code from attributes: {@code operation}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Same 5381 / times-33 scheme as the other value types; int overflow is harmless here.
    int h = 5381;
    h += (h << 5) + operation.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code OperationWrapper} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("OperationWrapper{");
    builder.append("operation=").append(operation);
    return builder.append("}").toString();
  }

  // A JSON without "operation" leaves the builder unset, so build() throws IllegalStateException
  // rather than returning a null operation.
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableOperationWrapper fromJson(Json json) {
    Builder builder = ImmutableOperationWrapper.builder();
    if (json.operation != null) {
      builder.operation(json.operation);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link OperationWrapper} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable OperationWrapper instance
   */
  public static ImmutableOperationWrapper copyOf(OperationWrapper instance) {
    if (instance instanceof ImmutableOperationWrapper) {
      return (ImmutableOperationWrapper) instance;
    }
    return ImmutableOperationWrapper.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableOperationWrapper ImmutableOperationWrapper}.
   * <pre>
   * ImmutableOperationWrapper.builder()
   *    .operation(com.ellevex.sdk.dto.operation.Operation) // required {@link OperationWrapper#operation() operation}
   *    .build();
   * </pre>
   * @return A new ImmutableOperationWrapper builder
   */
  public static ImmutableOperationWrapper.Builder builder() {
    return new ImmutableOperationWrapper.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableOperationWrapper ImmutableOperationWrapper}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * One bit per required attribute; the bit is cleared when the attribute is set, and build()
     * requires all bits to be zero.
     */
    private static final long INIT_BIT_OPERATION = 0x1L;
    private long initBits = 0x1L;

    private @Nullable Operation operation;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code OperationWrapper} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(OperationWrapper instance) {
      Objects.requireNonNull(instance, "instance");
      operation(instance.operation());
      return this;
    }

    /**
     * Initializes the value for the {@link OperationWrapper#operation() operation} attribute.
     * @param operation The value for operation 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("operation")
    public final Builder operation(Operation operation) {
      this.operation = Objects.requireNonNull(operation, "operation");
      // Clears the operation bit, so calling operation() again only replaces the value and never
      // sets the bit back.
      initBits &= ~INIT_BIT_OPERATION;
      return this;
    }

    /**
     * Builds a new {@link ImmutableOperationWrapper ImmutableOperationWrapper}.
     * @return An immutable instance of OperationWrapper
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableOperationWrapper build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableOperationWrapper(operation);
    }

    /**
     * Lists the names of the attributes whose bits are still set, for example "[operation]" when
     * operation() was never called.
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_OPERATION) != 0) attributes.add("operation");
      return "Cannot build OperationWrapper, some of required attributes are not set " + attributes;
    }
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * Hide this type from documentation and public API access, as it is considered a generator
   * implementation detail that is not safe to use or rely on.
   */
  
  @Deprecated
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @JsonDeserialize
  static final class Json extends OperationWrapper {
    @Nullable Operation operation;
    
    @JsonProperty("operation")
    public void setOperation(Operation operation) {
      this.operation = operation;
    }

    @Override
    public Operation operation() { throw new UnsupportedOperationException(); }
  }
}
