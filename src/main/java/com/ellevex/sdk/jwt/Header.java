/*
 * Defines the JSON header of a JSON Web Token, which Jackson reads and writes through the
 * ImmutableHeader implementation; the type is a fixed constant, while the algorithm, certificate
 * chain and key id come from that implementation.
 */
package com.ellevex.sdk.jwt;

import com.ellevex.sdk.jackson.deserializer.DERCertificateDeserializer;
import com.ellevex.sdk.jackson.serializer.DERCertificateSerializer;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Optional;

@JsonDeserialize(as = ImmutableHeader.class)
@JsonSerialize(as = ImmutableHeader.class)
public abstract class Header {

  private static final String JWT_TYPE = "jwt";

  @JsonProperty("typ")
  public String type() {
    return JWT_TYPE;
  }

  @JsonProperty("alg")
  public abstract SupportedAlgorithm algorithm();

  /**
   * Left out of the JSON when the list is empty; each certificate goes through the DER certificate
   * serializer and deserializer.
   */
  @JsonProperty("x5c")
  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  @JsonSerialize(contentUsing = DERCertificateSerializer.class)
  @JsonDeserialize(contentUsing = DERCertificateDeserializer.class)
  public abstract List<X509Certificate> certificateChain();

  /**
   * Written only when the Optional holds a value.
   */
  @JsonProperty("kid")
  @JsonInclude(JsonInclude.Include.NON_ABSENT)
  public abstract Optional<String> keyId();
}
