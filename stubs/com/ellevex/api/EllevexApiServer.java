/*
 * Stand-in for the ellevex API server (BuildConfig.BASE_URL_API), which can't be had: a small local
 * HTTP server that answers SiteService's and CertificateService's calls from real state. It keeps each
 * user's sites, and certifies ephemeral keys: a key is certified once its user has been verified by a
 * code, which the server "sends" by keeping it in an outbox the caller can read (no SMS or WhatsApp is
 * sent). Certificates are issued by a CA key made at start. The bearer token names the user.
 * It listens on the host that the setting "ellevex.api.host" names (default localhost), on a free port.
 */
package com.ellevex.api;

import com.ellevex.sdk.dto.certificate.CertificateChain;
import com.ellevex.sdk.dto.certificate.RegisterEphemeralKey;
import com.ellevex.sdk.dto.certificate.VerificationMethod;
import com.ellevex.sdk.dto.certificate.VerificationRequest;
import com.ellevex.sdk.dto.site.Site;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.x500.X500Principal;

@SuppressWarnings("deprecation") // X509V3CertificateGenerator: bcprov alone has no other certificate builder
public final class EllevexApiServer implements AutoCloseable {

    private final ObjectMapper mapper = new ObjectMapper()
            .registerModule(new Jdk8Module()).registerModule(new JavaTimeModule());
    private final SecureRandom random = new SecureRandom();
    private final Map<String, List<Site>> sites = new ConcurrentHashMap<>();
    private final Set<String> verifiedUsers = ConcurrentHashMap.newKeySet();
    /** Verifications started, by public key: the user and the code sent. */
    private final Map<String, String[]> pending = new ConcurrentHashMap<>();
    /** The codes sent, by public key: what the user's phone received. */
    private final Map<String, String> outbox = new ConcurrentHashMap<>();
    private final KeyPair caKeys;
    private final X509Certificate caCertificate;
    private final HttpServer server;

    public EllevexApiServer() throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        caKeys = generator.generateKeyPair();
        caCertificate = issue(new X500Principal("CN=ellevex stand-in CA"), caKeys.getPublic());
        server = HttpServer.create(new InetSocketAddress(System.getProperty("ellevex.api.host", "localhost"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL for Retrofit, ending in a slash. */
    public String baseUrl() {
        return "http://" + System.getProperty("ellevex.api.host", "localhost") + ":" + server.getAddress().getPort() + "/";
    }

    /** Makes a site visible to the user that the token names. */
    public void addSite(String token, Site site) {
        sites.computeIfAbsent(token, t -> new ArrayList<>()).add(site);
    }

    /** The verification code last sent for a public key (as RegisterEphemeralKey encodes it), or null. */
    public String sentCode(String publicKey) {
        return outbox.get(publicKey);
    }

    public X509Certificate caCertificate() {
        return caCertificate;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() == 7) {
                reply(exchange, 401, Map.of("error", "not authenticated"));
                return;
            }
            String user = auth.substring(7);
            String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            switch (route) {
                case "GET /site":
                    reply(exchange, 200, sites.getOrDefault(user, List.of()));
                    break;
                case "POST /auth/certificate/verify": {
                    RegisterEphemeralKey key = mapper.readValue(exchange.getRequestBody(), RegisterEphemeralKey.class);
                    String method = query != null && query.startsWith("method=")
                            ? VerificationMethod.valueOf(query.substring(7)).name() : VerificationMethod.SMS.name();
                    String code = String.format("%06d", random.nextInt(1_000_000));
                    pending.put(key.publicKey(), new String[]{user, code});
                    outbox.put(key.publicKey(), code);
                    // A chosen method gets no body back; otherwise the server says which method it used.
                    if (query == null) {
                        reply(exchange, 200, Map.of("method", method));
                    } else {
                        reply(exchange, 204, null);
                    }
                    break;
                }
                case "POST /auth/certificate/check": {
                    VerificationRequest request = mapper.readValue(exchange.getRequestBody(), VerificationRequest.class);
                    String[] started = pending.get(request.publicKey());
                    if (started == null || !started[0].equals(user)) {
                        reply(exchange, 404, Map.of("error", "no verification started for this key"));
                    } else if (!started[1].equals(request.code())) {
                        reply(exchange, 403, Map.of("error", "wrong code"));
                    } else {
                        pending.remove(request.publicKey());
                        verifiedUsers.add(user);
                        reply(exchange, 200, certify(user, request.publicKey()));
                    }
                    break;
                }
                case "POST /auth/certificate": {
                    RegisterEphemeralKey key = mapper.readValue(exchange.getRequestBody(), RegisterEphemeralKey.class);
                    if (verifiedUsers.contains(user)) {
                        reply(exchange, 200, certify(user, key.publicKey()));
                    } else {
                        reply(exchange, 403, Map.of("error", "verification needed"));
                    }
                    break;
                }
                default:
                    reply(exchange, 404, Map.of("error", "no such call: " + route));
            }
        } catch (IOException | RuntimeException | GeneralSecurityException e) {
            reply(exchange, 400, Map.of("error", String.valueOf(e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    private CertificateChain certify(String user, String publicKey) throws GeneralSecurityException {
        PublicKey key = KeyFactory.getInstance("EC")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
        return new CertificateChain(List.of(issue(new X500Principal("CN=" + user), key), caCertificate));
    }

    private X509Certificate issue(X500Principal subject, PublicKey key) throws GeneralSecurityException {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        generator.setSerialNumber(new BigInteger(64, random));
        // The CA's own certificate, made first, is self-signed.
        generator.setIssuerDN(caCertificate == null ? subject : caCertificate.getSubjectX500Principal());
        generator.setSubjectDN(subject);
        generator.setNotBefore(Date.from(Instant.now().minus(Duration.ofMinutes(1))));
        generator.setNotAfter(Date.from(Instant.now().plus(Duration.ofDays(1))));
        generator.setPublicKey(key);
        generator.setSignatureAlgorithm("SHA256withECDSA");
        return generator.generate(caKeys.getPrivate());
    }

    private void reply(HttpExchange exchange, int status, Object body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] json = mapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }
}
