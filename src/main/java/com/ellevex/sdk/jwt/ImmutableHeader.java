/*
 * Holds a JWT header made of alg, x5c and kid, built through Builder and read from JSON by way of
 * the Json holder. Jackson fills Json through its annotated setters, and fromJson copies each
 * value that is not null into a Builder. build then checks the required algorithm and freezes a
 * copy of the chain. Instances never change after build, and equals and hashCode cover all three
 * fields. Json only collects parsed input.
 */
package com.ellevex.sdk.jwt;

import com.ellevex.sdk.jackson.deserializer.DERCertificateDeserializer;
import com.ellevex.sdk.jackson.serializer.DERCertificateSerializer;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Immutable implementation of {@link Header}: algorithm is required, the certificate chain may be
 * empty and the key id absent.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
public final class ImmutableHeader extends Header {
  private final SupportedAlgorithm algorithm;
  private final List<X509Certificate> certificateChain;
  // Kept as a nullable field, and keyId() wraps it in an Optional on each call.
  private final @Nullable String keyId;

  private ImmutableHeader(SupportedAlgorithm algorithm, List<X509Certificate> certificateChain, @Nullable String keyId) {
    this.algorithm = algorithm;
    this.certificateChain = certificateChain;
    this.keyId = keyId;
  }

  @JsonProperty("alg")
  @Override
  public SupportedAlgorithm algorithm() {
    return algorithm;
  }

  // NON_EMPTY leaves "x5c" out entirely when the chain is empty instead of writing an empty array.
  @JsonProperty("x5c")
  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  @JsonSerialize(contentUsing = DERCertificateSerializer.class)
  @JsonDeserialize(contentUsing = DERCertificateDeserializer.class)
  @Override
  public List<X509Certificate> certificateChain() {
    return certificateChain;
  }

  // NON_ABSENT omits "kid" when the Optional is empty instead of writing null.
  @JsonProperty("kid")
  @JsonInclude(JsonInclude.Include.NON_ABSENT)
  @Override
  public Optional<String> keyId() {
    return Optional.ofNullable(keyId);
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    if (!(another instanceof ImmutableHeader)) return false;
    ImmutableHeader other = (ImmutableHeader) another;
    // The chains compare element by element in order, using each certificate's own equals.
    return algorithm.equals(other.algorithm)
        && certificateChain.equals(other.certificateChain)
        && Objects.equals(keyId, other.keyId);
  }

  @Override
  public int hashCode() {
    int h = 5381;
    // Each step computes h = h*33 + field hash, since h << 5 is h*32, starting from 5381. Int
    // overflow just wraps.
    h += (h << 5) + algorithm.hashCode();
    h += (h << 5) + certificateChain.hashCode();
    h += (h << 5) + Objects.hashCode(keyId);
    return h;
  }

  @Override
  public String toString() {
    // The chain shows only as a count, for example "certificateChain=2 certificates", so
    // certificate bodies stay out of the text. keyId appears only when present.
    return "Header{"
        + "algorithm=" + algorithm
        + ", certificateChain=" + certificateChain.size() + " certificates"
        + (keyId != null ? ", keyId=" + keyId : "")
        + "}";
  }

  // An absent "x5c" keeps the builder's empty chain; a missing "alg" makes build() throw.
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableHeader fromJson(Json json) {
    Builder builder = ImmutableHeader.builder();
    if (json.algorithm != null) {
      builder.algorithm(json.algorithm);
    }
    // An explicit "x5c": null sets the Json list to null and is skipped here, leaving the chain
    // empty just as when x5c is absent.
    if (json.certificateChain != null) {
      builder.addAllCertificateChain(json.certificateChain);
    }
    // An explicit "kid": null reaches setKeyId as null and is skipped, so it reads the same as a
    // missing kid.
    if (json.keyId != null) {
      builder.keyId(json.keyId);
    }
    return builder.build();
  }

  /**
   * Creates a builder for {@link ImmutableHeader ImmutableHeader}.
   * @return A new ImmutableHeader builder
   */
  public static ImmutableHeader.Builder builder() {
    return new ImmutableHeader.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableHeader ImmutableHeader}.
   */
  public static final class Builder {
    private @Nullable SupportedAlgorithm algorithm;
    /**
     * Starts empty and only grows, so repeated addAllCertificateChain calls append in call order.
     */
    private List<X509Certificate> certificateChain = new ArrayList<>();
    private @Nullable String keyId;

    private Builder() {
    }

    public final Builder algorithm(SupportedAlgorithm algorithm) {
      // Rejecting null here means build() finds algorithm null only when algorithm was never
      // called.
      this.algorithm = Objects.requireNonNull(algorithm, "algorithm");
      return this;
    }

    public final Builder addAllCertificateChain(Iterable<? extends X509Certificate> elements) {
      for (X509Certificate element : elements) {
        // Each element is checked as it is added. A null element throws partway through, and the
        // elements before it stay in the builder's list.
        this.certificateChain.add(Objects.requireNonNull(element, "certificateChain element"));
      }
      return this;
    }

    public final Builder keyId(String keyId) {
      this.keyId = Objects.requireNonNull(keyId, "keyId");
      return this;
    }

    /**
     * Builds a new {@link ImmutableHeader ImmutableHeader}.
     * @throws java.lang.IllegalStateException if algorithm is not set
     */
    public ImmutableHeader build() {
      if (algorithm == null) {
        throw new IllegalStateException("Cannot build Header, some of required attributes are not set [algorithm]");
      }
      // The chain is copied before it is wrapped, so later builder calls don't change a header
      // that was already built, and the builder can build again.
      return new ImmutableHeader(algorithm, Collections.unmodifiableList(new ArrayList<>(certificateChain)), keyId);
    }
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation. The "typ" that
   * Header always writes is dropped here, as Header's own type() is a constant.
   */
  @Deprecated
  @JsonIgnoreProperties("typ")
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @JsonDeserialize
  static final class Json extends Header {
    @Nullable SupportedAlgorithm algorithm;
    /**
     * Starts as an empty list, so fromJson has a list to copy even when "x5c" is missing from the
     * input.
     */
    @Nullable List<X509Certificate> certificateChain = Collections.emptyList();
    @Nullable String keyId;

    @JsonProperty("alg")
    public void setAlgorithm(SupportedAlgorithm algorithm) {
      this.algorithm = algorithm;
    }

    /**
     * The element deserializer is named again here because reading goes through this class's
     * setters, not through the annotations on ImmutableHeader's getters.
     */
    @JsonProperty("x5c")
    @JsonDeserialize(contentUsing = DERCertificateDeserializer.class)
    public void setCertificateChain(List<X509Certificate> certificateChain) {
      this.certificateChain = certificateChain;
    }

    @JsonProperty("kid")
    public void setKeyId(@Nullable String keyId) {
      this.keyId = keyId;
    }

    /**
     * These accessors only satisfy Header, and each throws, since Json just holds parsed values
     * for fromJson.
     */
    @Override
    public SupportedAlgorithm algorithm() { throw new UnsupportedOperationException(); }

    @Override
    public List<X509Certificate> certificateChain() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<String> keyId() { throw new UnsupportedOperationException(); }
  }
}
