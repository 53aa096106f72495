/*
 * Wraps an encoded public key as the one JSON property "publicKey". It is built either from the
 * string as read or from a PublicKey through of.
 */
package com.ellevex.sdk.dto.certificate;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.security.PublicKey;
import java.util.Base64;
import java.util.Objects;

/**
 * The device's ephemeral public key, sent to be certified: the standard base64 of its X.509
 * (SubjectPublicKeyInfo) encoding.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class RegisterEphemeralKey {

    private final String publicKey;

    @JsonCreator
    public RegisterEphemeralKey(@JsonProperty("publicKey") String publicKey) {
        this.publicKey = Objects.requireNonNull(publicKey, "publicKey");
    }

    public static RegisterEphemeralKey of(PublicKey publicKey) {
        // The standard encoder pads and adds no line breaks. The resulting string is what the
        // constructor receives, so both ways of building end in the same field.
        return new RegisterEphemeralKey(Base64.getEncoder().encodeToString(publicKey.getEncoded()));
    }

    @JsonProperty("publicKey")
    public String publicKey() {
        return publicKey;
    }

}
