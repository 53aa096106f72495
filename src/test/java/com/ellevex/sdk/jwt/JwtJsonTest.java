/*
 * Checks the JSON form of JWT Claims and Header. The Claims builder sets issuedAt, notBefore equal
 * to it, expiresAt equal to issuedAt plus DEFAULT_LIFETIME, and a uniqueIdentifier. Reading claims
 * back keeps userId, expiresAt, operation and an explicit nbf, but draws a new jti instead of
 * reusing the written one. Header writes typ, alg and x5c, the certificates as Base64 DER, and
 * writes typ in lower case even when it was read in upper case.
 */
package com.ellevex.sdk.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellevex.api.EllevexApiServer;
import com.ellevex.sdk.dto.operation.ImmutableMutateDoorState;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import org.junit.Test;

import java.time.Instant;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

public class JwtJsonTest {

    private final ObjectMapper mapper = new ObjectMapper().registerModule(new Jdk8Module()).registerModule(new JavaTimeModule());

    @Test
    public void claimsReadBackWithFreshIssueTimeAndIdentifier() throws Exception {
        ImmutableClaims claims = ImmutableClaims.builder().userId(UUID.randomUUID()).deviceId(UUID.randomUUID())
                .operation(ImmutableMutateDoorState.builder().locked(false).build()).build();
        assertEquals(claims.issuedAt().plus(Claims.DEFAULT_LIFETIME), claims.expiresAt());
        assertEquals(claims.issuedAt(), claims.notBefore());

        String json = mapper.writeValueAsString(claims);
        // iat is written as epoch seconds, and jti as a quoted string.
        assertTrue(json, json.contains("\"iat\":" + claims.issuedAt().getEpochSecond()));
        assertTrue(json, json.contains("\"jti\":\"" + claims.uniqueIdentifier() + "\""));
        Claims read = mapper.readValue(json, Claims.class);
        assertEquals(claims.userId(), read.userId());
        assertEquals(claims.expiresAt(), read.expiresAt());
        assertEquals(claims.operation(), read.operation());
        // The identifier read from JSON is replaced by a new one, so it differs from the written
        // value.
        assertFalse(claims.uniqueIdentifier().equals(read.uniqueIdentifier()));

        // An nbf given in JSON is kept as read rather than reset to the issue time.
        Claims dated = mapper.readValue(json.replaceFirst("\"nbf\":\\d+", "\"nbf\":1700000000"), Claims.class);
        assertEquals(Instant.ofEpochSecond(1_700_000_000), dated.notBefore());
    }

    @Test
    public void headerWritesTypAndCertificatesAndReadsThemBack() throws Exception {
        // The server only supplies a CA certificate to put in x5c; try-with-resources closes it.
        try (EllevexApiServer server = new EllevexApiServer()) {
            Header header = ImmutableHeader.builder().algorithm(SupportedAlgorithm.ES256)
                    .addAllCertificateChain(List.of(server.caCertificate())).build();

            String json = mapper.writeValueAsString(header);
            // Comparing JSON trees makes property order irrelevant.
            assertEquals(mapper.readTree("{\"typ\":\"jwt\",\"alg\":\"ES256\",\"x5c\":[\""
                    + Base64.getEncoder().encodeToString(server.caCertificate().getEncoded()) + "\"]}"), mapper.readTree(json));
            assertEquals(header, mapper.readValue(json, Header.class));
            // typ read as "JWT" is written back as "jwt", kid is kept, and no x5c is written when
            // the chain is empty.
            assertEquals(mapper.readTree("{\"typ\":\"jwt\",\"alg\":\"RS256\",\"kid\":\"k1\"}"), mapper.valueToTree(
                    mapper.readValue("{\"typ\":\"JWT\",\"alg\":\"RS256\",\"kid\":\"k1\"}", Header.class)));
        }
    }
}
