package com.ellevex.sdk.common.models;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Immutable value holding the claims of a JWT. sub and iss are never null: the builder and the
 * with methods reject null for them, and the constructor is private. The other reference fields
 * are null when the claim is absent, and their accessors wrap them in Optional. Unknown JSON
 * properties are ignored, so extra claims in a token do not fail deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class ImmutableJWTHeader implements JWTHeader {
  private final String sub;
  private final String iss;
  /**
   * exp and iat are primitives, so they cannot be absent. The builder instead tracks through
   * initBits whether they were set.
   */
  private final int exp;
  private final int iat;
  /**
   * Stored as a nullable Integer rather than Optional, so the accessor builds a fresh Optional on
   * each call.
   */
  private final Integer authTime;
  private final String aud;
  private final String sid;
  private final String email;
  private final Boolean emailVerified;
  private final String telephone;
  private final Boolean telephoneVerified;
  private final String name;
  private final String givenName;
  private final String familyName;
  private final String middleName;

  /**
   * Performs no validation. Every caller must already have ensured that sub and iss are non-null,
   * because equals and hashCode dereference them directly.
   */
  private ImmutableJWTHeader(
      String sub,
      String iss,
      int exp,
      int iat,
      Integer authTime,
      String aud,
      String sid,
      String email,
      Boolean emailVerified,
      String telephone,
      Boolean telephoneVerified,
      String name,
      String givenName,
      String familyName,
      String middleName) {
    this.sub = sub;
    this.iss = iss;
    this.exp = exp;
    this.iat = iat;
    this.authTime = authTime;
    this.aud = aud;
    this.sid = sid;
    this.email = email;
    this.emailVerified = emailVerified;
    this.telephone = telephone;
    this.telephoneVerified = telephoneVerified;
    this.name = name;
    this.givenName = givenName;
    this.familyName = familyName;
    this.middleName = middleName;
  }

  /**
   * @return The value of the {@code sub} attribute
   */
  @JsonProperty("sub")
  @Override
  public String sub() {
    return sub;
  }

  /**
   * @return The value of the {@code iss} attribute
   */
  @JsonProperty("iss")
  @Override
  public String iss() {
    return iss;
  }

  /**
   * @return The value of the {@code exp} attribute
   */
  @JsonProperty("exp")
  @Override
  public int exp() {
    return exp;
  }

  /**
   * @return The value of the {@code iat} attribute
   */
  @JsonProperty("iat")
  @Override
  public int iat() {
    return iat;
  }

  /**
   * @return The value of the {@code authTime} attribute
   */
  @JsonProperty("auth_time")
  @Override
  public Optional<Integer> authTime() {
    // An absent auth_time gives Optional.empty(), never null.
    return Optional.ofNullable(authTime);
  }

  /**
   * @return The value of the {@code aud} attribute
   */
  @JsonProperty("aud")
  @Override
  public Optional<String> aud() {
    return Optional.ofNullable(aud);
  }

  /**
   * @return The value of the {@code sid} attribute
   */
  @JsonProperty("sid")
  @Override
  public Optional<String> sid() {
    return Optional.ofNullable(sid);
  }

  /**
   * @return The value of the {@code email} attribute
   */
  @JsonProperty("email")
  @Override
  public Optional<String> email() {
    return Optional.ofNullable(email);
  }

  /**
   * @return The value of the {@code emailVerified} attribute
   */
  @JsonProperty("email_verified")
  @Override
  public Optional<Boolean> emailVerified() {
    return Optional.ofNullable(emailVerified);
  }

  /**
   * @return The value of the {@code telephone} attribute
   */
  @JsonProperty("telephone")
  @Override
  public Optional<String> telephone() {
    return Optional.ofNullable(telephone);
  }

  /**
   * @return The value of the {@code telephoneVerified} attribute
   */
  @JsonProperty("telephone_verified")
  @Override
  public Optional<Boolean> telephoneVerified() {
    return Optional.ofNullable(telephoneVerified);
  }

  /**
   * @return The value of the {@code name} attribute
   */
  @JsonProperty("name")
  @Override
  public Optional<String> name() {
    return Optional.ofNullable(name);
  }

  /**
   * @return The value of the {@code givenName} attribute
   */
  @JsonProperty("given_name")
  @Override
  public Optional<String> givenName() {
    return Optional.ofNullable(givenName);
  }

  /**
   * @return The value of the {@code familyName} attribute
   */
  @JsonProperty("family_name")
  @Override
  public Optional<String> familyName() {
    return Optional.ofNullable(familyName);
  }

  /**
   * @return The value of the {@code middleName} attribute
   */
  @JsonProperty("middle_name")
  @Override
  public Optional<String> middleName() {
    return Optional.ofNullable(middleName);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link JWTHeader#sub() sub} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for sub
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableJWTHeader withSub(String value) {
    // Null is rejected here because sub is required. The check also keeps the this.sub.equals call
    // on the next line, and in equalTo and hashCode, from dereferencing null.
    String newValue = requireNonNull(value, "sub");
    // Returns the same instance when nothing changes, so callers can compare by identity to detect
    // a no-op.
    if (this.sub.equals(newValue)) return this;
    return new ImmutableJWTHeader(
        newValue,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link JWTHeader#iss() iss} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for iss
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableJWTHeader withIss(String value) {
    String newValue = requireNonNull(value, "iss");
    if (this.iss.equals(newValue)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        newValue,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link JWTHeader#exp() exp} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for exp
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableJWTHeader withExp(int value) {
    // Primitive comparison; setting exp to its current value returns this rather than a copy.
    if (this.exp == value) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        value,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link JWTHeader#iat() iat} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for iat
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableJWTHeader withIat(int value) {
    if (this.iat == value) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        value,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link JWTHeader#authTime() authTime} attribute.
   * @param value The value for authTime
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJWTHeader withAuthTime(int value) {
    // Autoboxes the int. The null-safe equals below then compares it against a possibly absent
    // authTime, so setting the value that is already present returns this.
    Integer newValue = value;
    if (equals(this.authTime, newValue)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        newValue,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link JWTHeader#authTime() authTime} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param optional A value for authTime
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJWTHeader withAuthTime(Optional<Integer> optional) {
    // An empty Optional becomes null, which clears authTime in the copy. If authTime was already
    // absent, this is returned unchanged.
    Integer value = optional.orElse(null);
    if (equals(this.authTime, value)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        value,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link JWTHeader#aud() aud} attribute.
   * @param value The value for aud
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJWTHeader withAud(String value) {
    // This overload only sets a present value. To clear aud, pass Optional.empty() to the other
    // overload.
    String newValue = requireNonNull(value, "aud");
    if (equals(this.aud, newValue)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        newValue,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link JWTHeader#aud() aud} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param optional A value for aud
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJWTHeader withAud(Optional<String> optional) {
    // Optional.empty() clears aud. Passing the current value, or empty when aud is already absent,
    // returns this.
    String value = optional.orElse(null);
    if (equals(this.aud, value)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        value,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link JWTHeader#sid() sid} attribute.
   * @param value The value for sid
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJWTHeader withSid(String value) {
    String newValue = requireNonNull(value, "sid");
    if (equals(this.sid, newValue)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        newValue,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link JWTHeader#sid() sid} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param optional A value for sid
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJWTHeader withSid(Optional<String> optional) {
    String value = optional.orElse(null);
    if (equals(this.sid, value)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        value,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link JWTHeader#email() email} attribute.
   * @param value The value for email
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJWTHeader withEmail(String value) {
    String newValue = requireNonNull(value, "email");
    if (equals(this.email, newValue)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        newValue,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link JWTHeader#email() email} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param optional A value for email
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJWTHeader withEmail(Optional<String> optional) {
    String value = optional.orElse(null);
    if (equals(this.email, value)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        value,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link JWTHeader#emailVerified() emailVerified} attribute.
   * @param value The value for emailVerified
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJWTHeader withEmailVerified(boolean value) {
    // Boxed so that the null-safe equals can tell absent (null) apart from false.
    Boolean newValue = value;
    if (equals(this.emailVerified, newValue)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        newValue,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link JWTHeader#emailVerified() emailVerified} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param optional A value for emailVerified
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJWTHeader withEmailVerified(Optional<Boolean> optional) {
    // Empty clears emailVerified. Note that Optional.of(false) is a present value, not an absent
    // one.
    Boolean value = optional.orElse(null);
    if (equals(this.emailVerified, value)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        value,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link JWTHeader#telephone() telephone} attribute.
   * @param value The value for telephone
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJWTHeader withTelephone(String value) {
    String newValue = requireNonNull(value, "telephone");
    if (equals(this.telephone, newValue)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        newValue,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link JWTHeader#telephone() telephone} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param optional A value for telephone
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJWTHeader withTelephone(Optional<String> optional) {
    String value = optional.orElse(null);
    if (equals(this.telephone, value)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        value,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link JWTHeader#telephoneVerified() telephoneVerified} attribute.
   * @param value The value for telephoneVerified
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJWTHeader withTelephoneVerified(boolean value) {
    Boolean newValue = value;
    if (equals(this.telephoneVerified, newValue)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        newValue,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link JWTHeader#telephoneVerified() telephoneVerified} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param optional A value for telephoneVerified
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJWTHeader withTelephoneVerified(Optional<Boolean> optional) {
    Boolean value = optional.orElse(null);
    if (equals(this.telephoneVerified, value)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        value,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link JWTHeader#name() name} attribute.
   * @param value The value for name
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJWTHeader withName(String value) {
    String newValue = requireNonNull(value, "name");
    if (equals(this.name, newValue)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        newValue,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link JWTHeader#name() name} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param optional A value for name
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJWTHeader withName(Optional<String> optional) {
    String value = optional.orElse(null);
    if (equals(this.name, value)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        value,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link JWTHeader#givenName() givenName} attribute.
   * @param value The value for givenName
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJWTHeader withGivenName(String value) {
    String newValue = requireNonNull(value, "givenName");
    if (equals(this.givenName, newValue)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        newValue,
        this.familyName,
        this.middleName);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link JWTHeader#givenName() givenName} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param optional A value for givenName
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJWTHeader withGivenName(Optional<String> optional) {
    String value = optional.orElse(null);
    if (equals(this.givenName, value)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        value,
        this.familyName,
        this.middleName);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link JWTHeader#familyName() familyName} attribute.
   * @param value The value for familyName
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJWTHeader withFamilyName(String value) {
    String newValue = requireNonNull(value, "familyName");
    if (equals(this.familyName, newValue)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        newValue,
        this.middleName);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link JWTHeader#familyName() familyName} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param optional A value for familyName
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJWTHeader withFamilyName(Optional<String> optional) {
    String value = optional.orElse(null);
    if (equals(this.familyName, value)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        value,
        this.middleName);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link JWTHeader#middleName() middleName} attribute.
   * @param value The value for middleName
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJWTHeader withMiddleName(String value) {
    String newValue = requireNonNull(value, "middleName");
    if (equals(this.middleName, newValue)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        newValue);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link JWTHeader#middleName() middleName} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param optional A value for middleName
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJWTHeader withMiddleName(Optional<String> optional) {
    String value = optional.orElse(null);
    if (equals(this.middleName, value)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableJWTHeader} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    // The identity check is a shortcut. Otherwise only another ImmutableJWTHeader can be equal,
    // never some other JWTHeader implementation with the same values.
    if (this == another) return true;
    return another instanceof ImmutableJWTHeader
        && equalTo((ImmutableJWTHeader) another);
  }

  /**
   * sub and iss are compared with a direct equals because they are never null. The optional fields
   * use the null-safe helper, so two absent values count as equal.
   */
  private boolean equalTo(ImmutableJWTHeader another) {
    return sub.equals(another.sub)
        && iss.equals(another.iss)
        && exp == another.exp
        && iat == another.iat
        && equals(authTime, another.authTime)
        && equals(aud, another.aud)
        && equals(sid, another.sid)
        && equals(email, another.email)
        && equals(emailVerified, another.emailVerified)
        && equals(telephone, another.telephone)
        && equals(telephoneVerified, another.telephoneVerified)
        && equals(name, another.name)
        && equals(givenName, another.givenName)
        && equals(familyName, another.familyName)
        && equals(middleName, another.middleName);
  }

  /**
   * Computes a hash code from attributes: {@code sub}, {@code iss}, {@code exp}, {@code iat}, {@code authTime}, {@code aud}, {@code sid}, {@code email}, {@code emailVerified}, {@code telephone}, {@code telephoneVerified}, {@code name}, {@code givenName}, {@code familyName}, {@code middleName}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = 33 * h + field, because h + (h << 5) equals 33 * h. Arithmetic wraps
    // on int overflow. For example, the first step gives 5381 * 33 = 177573, plus sub.hashCode().
    // Absent optionals contribute 0 through the helper.
    int h = 5381;
    // sub and iss are hashed directly because they are never null. The order of steps matters, so
    // reordering them changes every hash value.
    h += (h << 5) + sub.hashCode();
    h += (h << 5) + iss.hashCode();
    // exp and iat are added as their raw int values.
    h += (h << 5) + exp;
    h += (h << 5) + iat;
    h += (h << 5) + hashCode(authTime);
    h += (h << 5) + hashCode(aud);
    h += (h << 5) + hashCode(sid);
    h += (h << 5) + hashCode(email);
    h += (h << 5) + hashCode(emailVerified);
    h += (h << 5) + hashCode(telephone);
    h += (h << 5) + hashCode(telephoneVerified);
    h += (h << 5) + hashCode(name);
    h += (h << 5) + hashCode(givenName);
    h += (h << 5) + hashCode(familyName);
    h += (h << 5) + hashCode(middleName);
    return h;
  }

  /**
   * Prints the immutable value {@code JWTHeader} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // Required attributes are always printed. Each optional attribute appears only when present,
    // so an absent one leaves no "name=null" entry.
    StringBuilder builder = new StringBuilder("JWTHeader{");
    builder.append("sub=").append(sub);
    builder.append(", iss=").append(iss);
    builder.append(", exp=").append(exp);
    builder.append(", iat=").append(iat);
    // A null check is used here because these fields are nullable; absent claims are omitted
    // entirely from the output.
    if (authTime != null) {
      builder.append(", ").append("authTime=").append(authTime);
    }
    if (aud != null) {
      builder.append(", ").append("aud=").append(aud);
    }
    if (sid != null) {
      builder.append(", ").append("sid=").append(sid);
    }
    if (email != null) {
      builder.append(", ").append("email=").append(email);
    }
    if (emailVerified != null) {
      builder.append(", ").append("emailVerified=").append(emailVerified);
    }
    if (telephone != null) {
      builder.append(", ").append("telephone=").append(telephone);
    }
    if (telephoneVerified != null) {
      builder.append(", ").append("telephoneVerified=").append(telephoneVerified);
    }
    if (name != null) {
      builder.append(", ").append("name=").append(name);
    }
    if (givenName != null) {
      builder.append(", ").append("givenName=").append(givenName);
    }
    if (familyName != null) {
      builder.append(", ").append("familyName=").append(familyName);
    }
    if (middleName != null) {
      builder.append(", ").append("middleName=").append(middleName);
    }
    return builder.append("}").toString();
  }

  /**
   * Mutable holder that Jackson fills from JSON before fromJson converts it. Field auto-detection
   * is off, so only the annotated setters bind properties.
   */
  @Deprecated
  @JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.NONE)
  @JsonDeserialize
  static final class Json implements JWTHeader {
    /**
     * sub and iss stay null when the property is missing from the JSON. fromJson then skips them,
     * and build reports them as missing.
     */
    String sub;
    String iss;
    /**
     * exp cannot be null, so a separate flag records whether the property was seen. Without it, a
     * missing exp would silently become 0 instead of failing in build.
     */
    boolean expIsSet;
    int exp;
    /**
     * Same role for iat: a flag distinguishes a missing value from an explicit 0.
     */
    boolean iatIsSet;
    int iat;
    /**
     * Starts as empty, so that when the property is missing fromJson passes an empty Optional and
     * the builder stores null.
     */
    Optional<Integer> authTime = Optional.empty();
    Optional<String> aud = Optional.empty();
    Optional<String> sid = Optional.empty();
    Optional<String> email = Optional.empty();
    Optional<Boolean> emailVerified = Optional.empty();
    Optional<String> telephone = Optional.empty();
    Optional<Boolean> telephoneVerified = Optional.empty();
    Optional<String> name = Optional.empty();
    Optional<String> givenName = Optional.empty();
    Optional<String> familyName = Optional.empty();
    Optional<String> middleName = Optional.empty();

    @JsonProperty("sub")
    public void setSub(String sub) {
      this.sub = sub;
    }

    @JsonProperty("iss")
    public void setIss(String iss) {
      this.iss = iss;
    }

    @JsonProperty("exp")
    public void setExp(int exp) {
      this.exp = exp;
      // Marks exp as present, even when the value is 0.
      this.expIsSet = true;
    }

    @JsonProperty("iat")
    public void setIat(int iat) {
      this.iat = iat;
      // Marks iat as present, even when the value is 0.
      this.iatIsSet = true;
    }

    @JsonProperty("auth_time")
    public void setAuthTime(Optional<Integer> authTime) {
      // Whatever Jackson passes is stored as is; fromJson skips a null here.
      this.authTime = authTime;
    }

    @JsonProperty("aud")
    public void setAud(Optional<String> aud) {
      this.aud = aud;
    }

    @JsonProperty("sid")
    public void setSid(Optional<String> sid) {
      this.sid = sid;
    }

    @JsonProperty("email")
    public void setEmail(Optional<String> email) {
      this.email = email;
    }

    @JsonProperty("email_verified")
    public void setEmailVerified(Optional<Boolean> emailVerified) {
      this.emailVerified = emailVerified;
    }

    @JsonProperty("telephone")
    public void setTelephone(Optional<String> telephone) {
      this.telephone = telephone;
    }

    @JsonProperty("telephone_verified")
    public void setTelephoneVerified(Optional<Boolean> telephoneVerified) {
      this.telephoneVerified = telephoneVerified;
    }

    @JsonProperty("name")
    public void setName(Optional<String> name) {
      this.name = name;
    }

    @JsonProperty("given_name")
    public void setGivenName(Optional<String> givenName) {
      this.givenName = givenName;
    }

    @JsonProperty("family_name")
    public void setFamilyName(Optional<String> familyName) {
      this.familyName = familyName;
    }

    @JsonProperty("middle_name")
    public void setMiddleName(Optional<String> middleName) {
      this.middleName = middleName;
    }

    /**
     * The holder is only a data carrier for deserialization, so every accessor throws.
     */
    @Override
    public String sub() { throw new UnsupportedOperationException(); }

    @Override
    public String iss() { throw new UnsupportedOperationException(); }

    @Override
    public int exp() { throw new UnsupportedOperationException(); }

    @Override
    public int iat() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<Integer> authTime() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<String> aud() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<String> sid() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<String> email() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<Boolean> emailVerified() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<String> telephone() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<Boolean> telephoneVerified() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<String> name() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<String> givenName() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<String> familyName() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<String> middleName() { throw new UnsupportedOperationException(); }
  }

  /**
   * Jackson binds the whole JSON object to Json and then calls this method to produce the
   * immutable value.
   */
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  @Deprecated
  static ImmutableJWTHeader fromJson(Json json) {
    Builder builder = ImmutableJWTHeader.builder();
    // Null checks stop a missing value from reaching a builder setter that rejects null. A missing
    // required attribute then surfaces as IllegalStateException from build, listing the missing
    // names.
    if (json.sub != null) {
      builder.sub(json.sub);
    }
    if (json.iss != null) {
      builder.iss(json.iss);
    }
    // Skipping an unset exp leaves its init bit on, so build fails instead of producing exp = 0.
    if (json.expIsSet) {
      builder.exp(json.exp);
    }
    if (json.iatIsSet) {
      builder.iat(json.iat);
    }
    // Guards against a null Optional reference; the builder's Optional setter would otherwise
    // throw on orElse.
    if (json.authTime != null) {
      builder.authTime(json.authTime);
    }
    if (json.aud != null) {
      builder.aud(json.aud);
    }
    if (json.sid != null) {
      builder.sid(json.sid);
    }
    if (json.email != null) {
      builder.email(json.email);
    }
    if (json.emailVerified != null) {
      builder.emailVerified(json.emailVerified);
    }
    if (json.telephone != null) {
      builder.telephone(json.telephone);
    }
    if (json.telephoneVerified != null) {
      builder.telephoneVerified(json.telephoneVerified);
    }
    if (json.name != null) {
      builder.name(json.name);
    }
    if (json.givenName != null) {
      builder.givenName(json.givenName);
    }
    if (json.familyName != null) {
      builder.familyName(json.familyName);
    }
    if (json.middleName != null) {
      builder.middleName(json.middleName);
    }
    return builder.build();
  }

  /**
   * Throws NullPointerException with the attribute name as its message, for example "sub".
   */
  private static <T> T requireNonNull(T obj, String message) {
    if (obj == null) {
      throw new NullPointerException(message);
    }
    return obj;
  }

  /**
   * Null hashes to 0, so an absent optional attribute still contributes a fixed value to hashCode.
   */
  private static int hashCode(Object obj) {
    return obj != null ? obj.hashCode() : 0;
  }

  /**
   * Null-safe equality: two nulls are equal, and null never equals a non-null value.
   */
  private static boolean equals(Object first, Object second) {
    return first == second || first != null && first.equals(second);
  }

  /**
   * Creates an immutable copy of a {@link JWTHeader} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable JWTHeader instance
   */
  public static ImmutableJWTHeader copyOf(JWTHeader instance) {
    // Instances of this class are immutable, so they are returned without copying.
    if (instance instanceof ImmutableJWTHeader) {
      return (ImmutableJWTHeader) instance;
    }
    // For other implementations, the values are read through the accessors. This throws if sub or
    // iss returns null, or if a required attribute is otherwise unsatisfied.
    return ImmutableJWTHeader.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableJWTHeader ImmutableJWTHeader}.
   * <pre>
   * ImmutableJWTHeader.builder()
   *    .sub(String) // required {@link JWTHeader#sub() sub}
   *    .iss(String) // required {@link JWTHeader#iss() iss}
   *    .exp(int) // required {@link JWTHeader#exp() exp}
   *    .iat(int) // required {@link JWTHeader#iat() iat}
   *    .authTime(int) // optional {@link JWTHeader#authTime() authTime}
   *    .aud(String) // optional {@link JWTHeader#aud() aud}
   *    .sid(String) // optional {@link JWTHeader#sid() sid}
   *    .email(String) // optional {@link JWTHeader#email() email}
   *    .emailVerified(boolean) // optional {@link JWTHeader#emailVerified() emailVerified}
   *    .telephone(String) // optional {@link JWTHeader#telephone() telephone}
   *    .telephoneVerified(boolean) // optional {@link JWTHeader#telephoneVerified() telephoneVerified}
   *    .name(String) // optional {@link JWTHeader#name() name}
   *    .givenName(String) // optional {@link JWTHeader#givenName() givenName}
   *    .familyName(String) // optional {@link JWTHeader#familyName() familyName}
   *    .middleName(String) // optional {@link JWTHeader#middleName() middleName}
   *    .build();
   * </pre>
   * @return A new ImmutableJWTHeader builder
   */
  public static ImmutableJWTHeader.Builder builder() {
    return new ImmutableJWTHeader.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableJWTHeader ImmutableJWTHeader}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * Each required attribute owns one bit. initBits starts with all four set (0xf), and each
     * setter clears its own bit. For example, after only sub and exp are set, initBits is 0xa, and
     * build reports [iss, iat].
     */
    private static final long INIT_BIT_SUB = 0x1L;
    private static final long INIT_BIT_ISS = 0x2L;
    private static final long INIT_BIT_EXP = 0x4L;
    private static final long INIT_BIT_IAT = 0x8L;
    /**
     * The value 0xf must cover exactly the four INIT_BIT constants. If a required attribute is
     * added, both its bit and this mask must be extended.
     */
    private long initBits = 0xfL;

    private String sub;
    private String iss;
    private int exp;
    private int iat;
    /**
     * A null optional field means absent. The builder never stores an Optional itself.
     */
    private Integer authTime;
    private String aud;
    private String sid;
    private String email;
    private Boolean emailVerified;
    private String telephone;
    private Boolean telephoneVerified;
    private String name;
    private String givenName;
    private String familyName;
    private String middleName;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code JWTHeader} instance.
     * Optional attributes are only copied when present.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(JWTHeader instance) {
      // Fails fast on a null instance before reading any accessor.
      requireNonNull(instance, "instance");
      // Required attributes are always copied, which clears their init bits. A null sub or iss
      // from the source throws here.
      sub(instance.sub());
      iss(instance.iss());
      exp(instance.exp());
      iat(instance.iat());
      // Optional attributes are copied only when present. An absent one therefore leaves any value
      // already set on this builder in place rather than clearing it.
      Optional<Integer> authTimeOptional = instance.authTime();
      if (authTimeOptional.isPresent()) {
        authTime(authTimeOptional);
      }
      Optional<String> audOptional = instance.aud();
      if (audOptional.isPresent()) {
        aud(audOptional);
      }
      Optional<String> sidOptional = instance.sid();
      if (sidOptional.isPresent()) {
        sid(sidOptional);
      }
      Optional<String> emailOptional = instance.email();
      if (emailOptional.isPresent()) {
        email(emailOptional);
      }
      Optional<Boolean> emailVerifiedOptional = instance.emailVerified();
      if (emailVerifiedOptional.isPresent()) {
        emailVerified(emailVerifiedOptional);
      }
      Optional<String> telephoneOptional = instance.telephone();
      if (telephoneOptional.isPresent()) {
        telephone(telephoneOptional);
      }
      Optional<Boolean> telephoneVerifiedOptional = instance.telephoneVerified();
      if (telephoneVerifiedOptional.isPresent()) {
        telephoneVerified(telephoneVerifiedOptional);
      }
      Optional<String> nameOptional = instance.name();
      if (nameOptional.isPresent()) {
        name(nameOptional);
      }
      Optional<String> givenNameOptional = instance.givenName();
      if (givenNameOptional.isPresent()) {
        givenName(givenNameOptional);
      }
      Optional<String> familyNameOptional = instance.familyName();
      if (familyNameOptional.isPresent()) {
        familyName(familyNameOptional);
      }
      Optional<String> middleNameOptional = instance.middleName();
      if (middleNameOptional.isPresent()) {
        middleName(middleNameOptional);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link JWTHeader#sub() sub} attribute.
     * @param sub The value for sub 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("sub")
    public final Builder sub(String sub) {
      // Rejects null, then clears the sub bit. Calling this setter again simply overwrites the
      // value.
      this.sub = requireNonNull(sub, "sub");
      initBits &= ~INIT_BIT_SUB;
      return this;
    }

    /**
     * Initializes the value for the {@link JWTHeader#iss() iss} attribute.
     * @param iss The value for iss 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("iss")
    public final Builder iss(String iss) {
      this.iss = requireNonNull(iss, "iss");
      initBits &= ~INIT_BIT_ISS;
      return this;
    }

    /**
     * Initializes the value for the {@link JWTHeader#exp() exp} attribute.
     * @param exp The value for exp 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("exp")
    public final Builder exp(int exp) {
      // Any int is accepted, including 0 and negative values; only the fact that exp was set is
      // tracked.
      this.exp = exp;
      initBits &= ~INIT_BIT_EXP;
      return this;
    }

    /**
     * Initializes the value for the {@link JWTHeader#iat() iat} attribute.
     * @param iat The value for iat 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("iat")
    public final Builder iat(int iat) {
      this.iat = iat;
      initBits &= ~INIT_BIT_IAT;
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#authTime() authTime} to authTime.
     * @param authTime The value for authTime
     * @return {@code this} builder for chained invocation
     */
    public final Builder authTime(int authTime) {
      // Autoboxes the int; there is no way to pass an absent value through this overload.
      this.authTime = authTime;
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#authTime() authTime} to authTime.
     * @param authTime The value for authTime
     * @return {@code this} builder for chained invocation
     */
    @JsonProperty("auth_time")
    public final Builder authTime(Optional<Integer> authTime) {
      // An empty Optional resets authTime to absent, even if it was set earlier.
      this.authTime = authTime.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#aud() aud} to aud.
     * @param aud The value for aud
     * @return {@code this} builder for chained invocation
     */
    public final Builder aud(String aud) {
      // Rejects null. To leave aud absent, either do not call this setter or pass Optional.empty()
      // to the Optional overload.
      this.aud = requireNonNull(aud, "aud");
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#aud() aud} to aud.
     * @param aud The value for aud
     * @return {@code this} builder for chained invocation
     */
    @JsonProperty("aud")
    public final Builder aud(Optional<String> aud) {
      // Empty clears any earlier aud value.
      this.aud = aud.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#sid() sid} to sid.
     * @param sid The value for sid
     * @return {@code this} builder for chained invocation
     */
    public final Builder sid(String sid) {
      this.sid = requireNonNull(sid, "sid");
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#sid() sid} to sid.
     * @param sid The value for sid
     * @return {@code this} builder for chained invocation
     */
    @JsonProperty("sid")
    public final Builder sid(Optional<String> sid) {
      this.sid = sid.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#email() email} to email.
     * @param email The value for email
     * @return {@code this} builder for chained invocation
     */
    public final Builder email(String email) {
      this.email = requireNonNull(email, "email");
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#email() email} to email.
     * @param email The value for email
     * @return {@code this} builder for chained invocation
     */
    @JsonProperty("email")
    public final Builder email(Optional<String> email) {
      this.email = email.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#emailVerified() emailVerified} to emailVerified.
     * @param emailVerified The value for emailVerified
     * @return {@code this} builder for chained invocation
     */
    public final Builder emailVerified(boolean emailVerified) {
      // Stores a present value. Both true and false count as present.
      this.emailVerified = emailVerified;
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#emailVerified() emailVerified} to emailVerified.
     * @param emailVerified The value for emailVerified
     * @return {@code this} builder for chained invocation
     */
    @JsonProperty("email_verified")
    public final Builder emailVerified(Optional<Boolean> emailVerified) {
      this.emailVerified = emailVerified.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#telephone() telephone} to telephone.
     * @param telephone The value for telephone
     * @return {@code this} builder for chained invocation
     */
    public final Builder telephone(String telephone) {
      this.telephone = requireNonNull(telephone, "telephone");
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#telephone() telephone} to telephone.
     * @param telephone The value for telephone
     * @return {@code this} builder for chained invocation
     */
    @JsonProperty("telephone")
    public final Builder telephone(Optional<String> telephone) {
      this.telephone = telephone.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#telephoneVerified() telephoneVerified} to telephoneVerified.
     * @param telephoneVerified The value for telephoneVerified
     * @return {@code this} builder for chained invocation
     */
    public final Builder telephoneVerified(boolean telephoneVerified) {
      this.telephoneVerified = telephoneVerified;
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#telephoneVerified() telephoneVerified} to telephoneVerified.
     * @param telephoneVerified The value for telephoneVerified
     * @return {@code this} builder for chained invocation
     */
    @JsonProperty("telephone_verified")
    public final Builder telephoneVerified(Optional<Boolean> telephoneVerified) {
      this.telephoneVerified = telephoneVerified.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#name() name} to name.
     * @param name The value for name
     * @return {@code this} builder for chained invocation
     */
    public final Builder name(String name) {
      this.name = requireNonNull(name, "name");
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#name() name} to name.
     * @param name The value for name
     * @return {@code this} builder for chained invocation
     */
    @JsonProperty("name")
    public final Builder name(Optional<String> name) {
      this.name = name.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#givenName() givenName} to givenName.
     * @param givenName The value for givenName
     * @return {@code this} builder for chained invocation
     */
    public final Builder givenName(String givenName) {
      this.givenName = requireNonNull(givenName, "givenName");
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#givenName() givenName} to givenName.
     * @param givenName The value for givenName
     * @return {@code this} builder for chained invocation
     */
    @JsonProperty("given_name")
    public final Builder givenName(Optional<String> givenName) {
      this.givenName = givenName.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#familyName() familyName} to familyName.
     * @param familyName The value for familyName
     * @return {@code this} builder for chained invocation
     */
    public final Builder familyName(String familyName) {
      this.familyName = requireNonNull(familyName, "familyName");
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#familyName() familyName} to familyName.
     * @param familyName The value for familyName
     * @return {@code this} builder for chained invocation
     */
    @JsonProperty("family_name")
    public final Builder familyName(Optional<String> familyName) {
      this.familyName = familyName.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#middleName() middleName} to middleName.
     * @param middleName The value for middleName
     * @return {@code this} builder for chained invocation
     */
    public final Builder middleName(String middleName) {
      this.middleName = requireNonNull(middleName, "middleName");
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#middleName() middleName} to middleName.
     * @param middleName The value for middleName
     * @return {@code this} builder for chained invocation
     */
    @JsonProperty("middle_name")
    public final Builder middleName(Optional<String> middleName) {
      this.middleName = middleName.orElse(null);
      return this;
    }

    /**
     * Builds a new {@link ImmutableJWTHeader ImmutableJWTHeader}.
     * @return An immutable instance of JWTHeader
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableJWTHeader build() {
      // Any remaining bit means a required attribute was never set. The builder stays usable, so
      // the missing setters can be called and build retried.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      // No further null checks are needed here: sub and iss are non-null whenever their bits have
      // been cleared.
      return new ImmutableJWTHeader(
          sub,
          iss,
          exp,
          iat,
          authTime,
          aud,
          sid,
          email,
          emailVerified,
          telephone,
          telephoneVerified,
          name,
          givenName,
          familyName,
          middleName);
    }

    /**
     * Lists only the still-missing required attributes, in declaration order. For example, if
     * nothing was set, the message ends with [sub, iss, exp, iat].
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_SUB) != 0) attributes.add("sub");
      if ((initBits & INIT_BIT_ISS) != 0) attributes.add("iss");
      if ((initBits & INIT_BIT_EXP) != 0) attributes.add("exp");
      if ((initBits & INIT_BIT_IAT) != 0) attributes.add("iat");
      return "Cannot build JWTHeader, some of required attributes are not set " + attributes;
    }
  }
}
