/*
 * Turns one JSON string into an X509Certificate. It decodes the string from base64 and parses the
 * bytes with an X.509 CertificateFactory. Certificate lists use it for each element.
 */
package com.ellevex.sdk.jackson.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

/**
 * Reads a certificate from the standard base64 of its DER encoding.
 */
public class DERCertificateDeserializer extends StdDeserializer<X509Certificate> {

    public DERCertificateDeserializer() {
        super(X509Certificate.class);
    }

    @Override
    public X509Certificate deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        try {
            byte[] der = Base64.getDecoder().decode(p.getValueAsString());
            // The cast holds because a factory for the "X.509" type yields X509Certificate
            // instances.
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(der));
        } catch (CertificateException | IllegalArgumentException e) {
            // Bad base64 (IllegalArgumentException) and unparsable DER (CertificateException) both
            // become a JsonMappingException tied to the parser's position, so callers see an
            // ordinary Jackson read error.
            throw JsonMappingException.from(p, "Not a base64 DER certificate", e);
        }
    }

}
