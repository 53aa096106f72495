/*
 * Writes an X509Certificate as one JSON string, the inverse of DERCertificateDeserializer.
 * Certificate lists apply it to each element.
 */
package com.ellevex.sdk.jackson.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Base64;

/**
 * Writes a certificate as the standard base64 of its DER encoding (as in a JOSE "x5c" entry).
 */
public class DERCertificateSerializer extends StdSerializer<X509Certificate> {

    public DERCertificateSerializer() {
        super(X509Certificate.class);
    }

    @Override
    public void serialize(X509Certificate value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        try {
            // getEncoded gives the DER bytes. The standard encoder pads and adds no line breaks,
            // which is the form the basic decoder in DERCertificateDeserializer accepts.
            gen.writeString(Base64.getEncoder().encodeToString(value.getEncoded()));
        } catch (CertificateEncodingException e) {
            // An encoding failure becomes a JsonMappingException, so it surfaces as an ordinary
            // Jackson write error.
            throw JsonMappingException.from(gen, "Cannot encode certificate", e);
        }
    }

}
