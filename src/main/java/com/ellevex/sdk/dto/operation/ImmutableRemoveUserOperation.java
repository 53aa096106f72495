package com.ellevex.sdk.dto.operation;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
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
 * Immutable REMOVE_USER operation; users is always an unmodifiable list with no null elements, and
 * it may be empty.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
public final class ImmutableRemoveUserOperation implements RemoveUserOperation {
  private final List<UUID> users;

  private ImmutableRemoveUserOperation(List<UUID> users) {
    this.users = users;
  }

  /**
   * @return The value of the {@code users} attribute
   */
  @JsonProperty("users")
  @Override
  public List<UUID> users() {
    return users;
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link RemoveUserOperation#users() users}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableRemoveUserOperation withUsers(UUID... elements) {
    // The varargs overload has no identity shortcut and always builds a new instance, even for the
    // same elements.
    List<UUID> newValue = createUnmodifiableList(false, createSafeList(Arrays.asList(elements), true, false));
    return new ImmutableRemoveUserOperation(newValue);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link RemoveUserOperation#users() users}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of users elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableRemoveUserOperation withUsers(Iterable<? extends UUID> elements) {
    // The identity shortcut only hits when the caller passes back this object's own list.
    if (this.users == elements) return this;
    List<UUID> newValue = createUnmodifiableList(false, createSafeList(elements, true, false));
    return new ImmutableRemoveUserOperation(newValue);
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableRemoveUserOperation
        && equalTo((ImmutableRemoveUserOperation) another);
  }

  private boolean equalTo(ImmutableRemoveUserOperation another) {
    return users.equals(another.users);
  }

  /**
   * Computes a hash code from attributes: {@code users}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + users.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code RemoveUserOperation} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "RemoveUserOperation{"
        + "users=" + users
        + "}";
  }

  // A missing "users" keeps the builder's empty list; an explicit null is skipped the same way.
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableRemoveUserOperation fromJson(Json json) {
    Builder builder = ImmutableRemoveUserOperation.builder();
    if (json.users != null) {
      builder.addAllUsers(json.users);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link RemoveUserOperation} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable RemoveUserOperation instance
   */
  public static ImmutableRemoveUserOperation copyOf(RemoveUserOperation instance) {
    if (instance instanceof ImmutableRemoveUserOperation) {
      return (ImmutableRemoveUserOperation) instance;
    }
    return ImmutableRemoveUserOperation.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableRemoveUserOperation ImmutableRemoveUserOperation}.
   * <pre>
   * ImmutableRemoveUserOperation.builder()
   *    .addUsers|addAllUsers(java.util.UUID) // {@link RemoveUserOperation#users() users} elements
   *    .build();
   * </pre>
   * @return A new ImmutableRemoveUserOperation builder
   */
  public static ImmutableRemoveUserOperation.Builder builder() {
    return new ImmutableRemoveUserOperation.Builder();
  }

  // checkNulls rejects null elements with NullPointerException, while skipNulls drops them;
  // skipNulls is tested first.
  private static <T> List<T> createSafeList(Iterable<? extends T> iterable, boolean checkNulls, boolean skipNulls) {
    ArrayList<T> list;
    if (iterable instanceof Collection<?>) {
      int size = ((Collection<?>) iterable).size();
      // An empty collection returns the shared immutable empty list instead of allocating a new
      // one.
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

  // With clone false the passed list is wrapped in place, so the caller must not keep or mutate
  // it; build() passes true because the builder list stays live.
  private static <T> List<T> createUnmodifiableList(boolean clone, List<T> list) {
    switch(list.size()) {
    case 0: return Collections.emptyList();
    // Sizes 0 and 1 use the compact Collections instances, so no backing ArrayList is kept for
    // them.
    case 1: return Collections.singletonList(list.get(0));
    default:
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
   * Builds instances of type {@link ImmutableRemoveUserOperation ImmutableRemoveUserOperation}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    private List<UUID> users = new ArrayList<UUID>();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code RemoveUserOperation} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(RemoveUserOperation instance) {
      Objects.requireNonNull(instance, "instance");
      addAllUsers(instance.users());
      return this;
    }

    /**
     * Adds one element to {@link RemoveUserOperation#users() users} list.
     * @param element A users element
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addUsers(UUID element) {
      this.users.add(Objects.requireNonNull(element, "users element"));
      return this;
    }

    /**
     * Adds elements to {@link RemoveUserOperation#users() users} list.
     * @param elements An array of users elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addUsers(UUID... elements) {
      for (UUID element : elements) {
        this.users.add(Objects.requireNonNull(element, "users element"));
      }
      return this;
    }


    /**
     * Sets or replaces all elements for {@link RemoveUserOperation#users() users} list.
     * @param elements An iterable of users elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("users")
    public final Builder users(Iterable<? extends UUID> elements) {
      // The list is cleared before adding, so on a null element partway through, the builder is
      // left holding only part of the new list.
      this.users.clear();
      return addAllUsers(elements);
    }

    /**
     * Adds elements to {@link RemoveUserOperation#users() users} list.
     * @param elements An iterable of users elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addAllUsers(Iterable<? extends UUID> elements) {
      for (UUID element : elements) {
        this.users.add(Objects.requireNonNull(element, "users element"));
      }
      return this;
    }

    /**
     * Builds a new {@link ImmutableRemoveUserOperation ImmutableRemoveUserOperation}.
     * @return An immutable instance of RemoveUserOperation
     */
    public ImmutableRemoveUserOperation build() {
      return new ImmutableRemoveUserOperation(createUnmodifiableList(true, users));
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
  static final class Json implements RemoveUserOperation {
    /**
     * Defaults to an empty list so a JSON without "users" builds an empty operation; an explicit
     * null is left for fromJson to skip.
     */
    @Nullable List<UUID> users = Collections.emptyList();
    
    @JsonProperty("users")
    public void setUsers(List<UUID> users) {
      this.users = users;
    }

    @Override
    public List<UUID> users() { throw new UnsupportedOperationException(); }
  }
}
