/*
 * Calls SiteService and CertificateService through Retrofit against an in-process
 * EllevexApiServer. JUnit creates a new instance, and so a new server, for each test, and stop
 * closes it afterwards. Every request carries the bearer token "ada", which the server treats as
 * the caller, so sites are filtered by it. The certificate test follows the required order:
 * registration is refused, verification is started and a wrong code fails, the right code returns
 * a certificate chain once, and after that a further key registers directly.
 */
package com.ellevex.sdk.http.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ellevex.api.EllevexApiServer;
import com.ellevex.sdk.dto.certificate.CertificateChain;
import com.ellevex.sdk.dto.certificate.RegisterEphemeralKey;
import com.ellevex.sdk.dto.certificate.VerificationMethod;
import com.ellevex.sdk.dto.certificate.VerificationRequest;
import com.ellevex.sdk.dto.site.ImmutableSite;
import com.ellevex.sdk.dto.site.Site;
import com.ellevex.sdk.http.interceptor.AuthenticationInterceptor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import org.junit.After;
import org.junit.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class ServicesTest {

    private final EllevexApiServer server;
    private final Retrofit retrofit;

    public ServicesTest() throws Exception {
        server = new EllevexApiServer();
        // The converter uses the same Jackson modules as the DTO tests, so Instant and Optional
        // fields convert.
        retrofit = new Retrofit.Builder().baseUrl(server.baseUrl())
                .client(new OkHttpClient.Builder().addInterceptor(new AuthenticationInterceptor(() -> "ada")).build())
                .addConverterFactory(JacksonConverterFactory.create(
                        new ObjectMapper().registerModule(new Jdk8Module()).registerModule(new JavaTimeModule())))
                .build();
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void listsTheCallersSites() throws Exception {
        Site site = ImmutableSite.builder().id(UUID.randomUUID()).name("Depot").colour("#FF0000")
                .created(Instant.ofEpochSecond(1_600_000_000)).updated(Instant.ofEpochSecond(1_600_000_000)).build();
        // Only the site added for "ada", the caller named by the token, is listed; bob's renamed
        // copy is left out.
        server.addSite("ada", site);
        server.addSite("bob", ImmutableSite.copyOf(site).withName("Other"));

        assertEquals(List.of(site), retrofit.create(SiteService.class).getSites().execute().body());
    }

    @Test
    public void certifiesAKeyOnceTheCodeIsChecked() throws Exception {
        CertificateService service = retrofit.create(CertificateService.class);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair keys = generator.generateKeyPair();
        RegisterEphemeralKey key = RegisterEphemeralKey.of(keys.getPublic());
        // Registering a key that has not been verified yet is answered 403.
        assertEquals(403, service.registerEphemeralKey(key).execute().code());

        // Starting verification without a method answers with SMS as the method; asking for
        // WHATSAPP answers 204 with no body.
        assertEquals(Map.of("method", "SMS"), service.initVerification(key).execute().body());
        assertEquals(204, service.initVerification(key, VerificationMethod.WHATSAPP).execute().code());
        String code = server.sentCode(key.publicKey());
        // Picks a six-digit code that is sure to differ from the one the server sent.
        String wrong = code.equals("000000") ? "000001" : "000000";
        assertEquals(403, service.attemptVerification(new VerificationRequest(key.publicKey(), wrong)).execute().code());
        CertificateChain chain = service.attemptVerification(new VerificationRequest(key.publicKey(), code)).execute().body();

        // The first certificate carries the verified public key and is signed by the second one;
        // verify throws if the signature does not match.
        X509Certificate certificate = chain.certificates().get(0);
        assertEquals(keys.getPublic(), certificate.getPublicKey());
        certificate.verify(chain.certificates().get(1).getPublicKey());
        // A second attempt with the same code gives no body, so each code works only once.
        assertNull(service.attemptVerification(new VerificationRequest(key.publicKey(), code)).execute().body());
        // After a key has been verified, a newly generated key registers directly and gets a
        // two-certificate chain.
        assertEquals(2, service.registerEphemeralKey(RegisterEphemeralKey.of(generator.generateKeyPair().getPublic()))
                .execute().body().certificates().size());
    }
}
