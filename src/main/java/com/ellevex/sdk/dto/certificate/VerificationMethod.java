package com.ellevex.sdk.dto.certificate;

/**
 * How the verification code reaches the user; sent by name in the "method" query parameter.
 */
public enum VerificationMethod {
    /**
     * Sent by name, so renaming a constant changes the query value.
     */
    SMS,
    WHATSAPP
}
