package com.ellevex.sdk.dto.operation;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Immutable ADD_USER operation; users is always an unmodifiable list with no null elements, and it
 * may be empty.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
public final class ImmutableAddUserOperation implements AddUserOperation {
  // Always the unmodifiable copy made in build(), so later additions to the builder never reach an
  // instance.
  private final List<UUID> users;

  private ImmutableAddUserOperation(List<UUID> users) {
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

  // List equality goes element by element, so order and duplicates both matter.
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableAddUserOperation
        && users.equals(((ImmutableAddUserOperation) another).users);
  }

  @Override
  public int hashCode() {
    // Each step adds h * 33 plus the attribute's hash. For example, an empty list hashes to 1,
    // giving 5381 + 172192 + 1 = 177574.
    int h = 5381;
    h += (h << 5) + users.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "AddUserOperation{"
        + "users=" + users
        + "}";
  }

  // A missing "users" keeps the builder's empty list; an explicit null is skipped the same way.
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableAddUserOperation fromJson(Json json) {
    Builder builder = ImmutableAddUserOperation.builder();
    if (json.users != null) {
      // A null element inside the JSON array makes this throw NullPointerException.
      builder.addAllUsers(json.users);
    }
    return builder.build();
  }

  /**
   * Creates a builder for {@link ImmutableAddUserOperation ImmutableAddUserOperation}.
   * @return A new ImmutableAddUserOperation builder
   */
  public static ImmutableAddUserOperation.Builder builder() {
    return new ImmutableAddUserOperation.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableAddUserOperation ImmutableAddUserOperation}.
   */
  public static final class Builder {
    /**
     * Additions accumulate, and build() copies the list, so one builder can build again after
     * further additions.
     */
    private List<UUID> users = new ArrayList<UUID>();

    private Builder() {
    }

    /**
     * Adds elements to {@link AddUserOperation#users() users} list.
     * @param elements An array of users elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addUsers(UUID... elements) {
      // A null element throws NullPointerException, but the elements before it stay added.
      for (UUID element : elements) {
        this.users.add(Objects.requireNonNull(element, "users element"));
      }
      return this;
    }

    /**
     * Adds elements to {@link AddUserOperation#users() users} list.
     * @param elements An iterable of users elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addAllUsers(Iterable<? extends UUID> elements) {
      // Same rule as addUsers: the first null element throws, and the ones before it stay added.
      for (UUID element : elements) {
        this.users.add(Objects.requireNonNull(element, "users element"));
      }
      return this;
    }

    /**
     * Builds a new {@link ImmutableAddUserOperation ImmutableAddUserOperation}.
     * @return An immutable instance of AddUserOperation
     */
    public ImmutableAddUserOperation build() {
      // Copies the list before wrapping it, so the instance shares nothing with the builder.
      return new ImmutableAddUserOperation(Collections.unmodifiableList(new ArrayList<>(users)));
    }
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   */
  @Deprecated
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @JsonTypeInfo(use=JsonTypeInfo.Id.NONE)
  @JsonDeserialize
  static final class Json implements AddUserOperation {
    @Nullable List<UUID> users = Collections.emptyList();

    @JsonProperty("users")
    public void setUsers(List<UUID> users) {
      this.users = users;
    }

    /**
     * Only fromJson reads this holder, through its field. The accessor just throws.
     */
    @Override
    public List<UUID> users() { throw new UnsupportedOperationException(); }
  }
}
