package com.ellevex.sdk.dto.certificate;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * The code the user received for an ephemeral key whose verification was started, sent back to
 * have the key certified.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class VerificationRequest {

    private final String publicKey;
    private final String code;

    @JsonCreator
    public VerificationRequest(@JsonProperty("publicKey") String publicKey, @JsonProperty("code") String code) {
        // Both fields are required: a null or absent one throws a NullPointerException naming it,
        // so Jackson fails to read such a body.
        this.publicKey = Objects.requireNonNull(publicKey, "publicKey");
        this.code = Objects.requireNonNull(code, "code");
    }

    /** Same encoding as {@link RegisterEphemeralKey#publicKey()}. */
    @JsonProperty("publicKey")
    public String publicKey() {
        return publicKey;
    }

    @JsonProperty("code")
    public String code() {
        return code;
    }

}
