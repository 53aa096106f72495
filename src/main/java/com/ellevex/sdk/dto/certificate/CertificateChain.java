/*
 * Holds a certificate chain that is read from and written to JSON under "certificates". The
 * constructor parameter and the getter name the DER certificate deserializer and serializer, so
 * each list element changes between an X509Certificate and a base64 string.
 */
package com.ellevex.sdk.dto.certificate;

import com.ellevex.sdk.jackson.deserializer.DERCertificateDeserializer;
import com.ellevex.sdk.jackson.serializer.DERCertificateSerializer;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * The certificate issued for an ephemeral key, followed by the certificates that issued it, each
 * as base64 DER.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class CertificateChain {

    private final List<X509Certificate> certificates;

    @JsonCreator
    public CertificateChain(@JsonProperty("certificates")
            @JsonDeserialize(contentUsing = DERCertificateDeserializer.class) List<X509Certificate> certificates) {
        // List.copyOf makes an unmodifiable copy and throws NullPointerException if the list or
        // any element is null. A JSON null, or a missing "certificates", therefore fails
        // construction.
        this.certificates = List.copyOf(certificates);
    }

    @JsonProperty("certificates")
    @JsonSerialize(contentUsing = DERCertificateSerializer.class)
    public List<X509Certificate> certificates() {
        return certificates;
    }

}
