/*
 * Runs the SDK's data types, HTTP services, view bindings and configuration under Robolectric, and
 * prints what each one gives back. One ObjectMapper, with the JDK 8, Java time and OptionalUpdate
 * modules registered, serves both the JSON round trip and Retrofit's converter, so both read and
 * write the same shapes. The Site built first is reused three times: it is written as JSON, added
 * to the server and shown in the list row. The HTTP steps depend on their order: the code is read
 * from the server after initVerification and is sent back in attemptVerification.
 */
package com.ellevex;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.cynefen.sdk.model.CynefenConfiguration;
import com.cynefen.sdk.onair.repository.ICynefenSDKOnair;
import com.ellevex.api.EllevexApiServer;
import com.ellevex.sdk.dto.certificate.CertificateChain;
import com.ellevex.sdk.dto.certificate.RegisterEphemeralKey;
import com.ellevex.sdk.dto.certificate.VerificationRequest;
import com.ellevex.sdk.dto.operation.ImmutableMutateSetting;
import com.ellevex.sdk.dto.operation.ImmutableOperationWrapper;
import com.ellevex.sdk.dto.operation.OperationWrapper;
import com.ellevex.sdk.dto.site.ImmutableSite;
import com.ellevex.sdk.dto.site.ImmutableSiteInfo;
import com.ellevex.sdk.dto.site.Site;
import com.ellevex.sdk.http.interceptor.AuthenticationInterceptor;
import com.ellevex.sdk.http.service.CertificateService;
import com.ellevex.sdk.http.service.SiteService;
import com.ellevex.sdk.util.OptionalUpdate;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.github.ellevex.ui.databinding.ActivityListOfDevicesToUnlockBinding;
import com.github.ellevex.ui.databinding.ActivityNfcBinding;
import com.github.ellevex.ui.databinding.ActivityQrScanBinding;
import com.github.ellevex.ui.databinding.ActivityUnlockBinding;
import com.github.ellevex.ui.databinding.ActivityVerifyDeviceBinding;
import com.github.ellevex.ui.databinding.LockToUnlockItemBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Modifier;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * The ellevex and cynefen libraries at work, on input made here: JSON through Jackson, the HTTP
 * services against the API server stand-in, the six screens, and the cynefen configuration.
 * Run it with {@code mvn test -Dtest=EllevexExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class EllevexExample {

    /**
     * One test runs all four parts in order, and nothing is caught, so a failure in any step stops
     * the rest.
     */
    @Test
    public void run() throws Exception {
        // 1. JSON: a site list written and read back, and an operation with an OptionalUpdate.
        ObjectMapper mapper = new ObjectMapper().registerModule(new Jdk8Module())
                .registerModule(new JavaTimeModule()).registerModule(OptionalUpdate.MODULE);
        // A fixed UUID and fixed epoch-second instants keep the printed JSON the same on every
        // run; updated comes 3600 seconds after created.
        Site site = ImmutableSite.builder().id(UUID.fromString("7d1c6c02-3f5e-4c39-9d8b-1a2f3e4d5c6b"))
                .name("Head office").colour("#1976D2").timezone(ZoneId.of("Europe/Amsterdam"))
                .created(Instant.ofEpochSecond(1_700_000_000)).updated(Instant.ofEpochSecond(1_700_003_600))
                .addInformation(ImmutableSiteInfo.builder().text("Reception on the first floor").build()).build();
        // The site is written inside a list, so reading it back needs a TypeReference to keep the
        // element type.
        String sites = mapper.writeValueAsString(List.of(site));
        System.out.println("json site list " + sites);
        // The anonymous TypeReference subclass keeps List<Site> at run time; with a plain
        // List.class, Jackson would have no element type to build.
        List<Site> read = mapper.readValue(sites, new TypeReference<List<Site>>() { });
        // List.equals compares element by element through Site.equals, so the line shows whether
        // the zone, the instants and the info survived the round trip.
        System.out.println("json read back equal " + read.equals(List.of(site)));
        // unlockBetween is given OptionalUpdate.clear(), and writing that value relies on
        // OptionalUpdate.MODULE being registered on the mapper above.
        String operation = mapper.writeValueAsString(ImmutableOperationWrapper.builder()
                .operation(ImmutableMutateSetting.builder().unlockDuration(Duration.ofSeconds(5))
                        .unlockBetween(OptionalUpdate.clear()).build()).build());
        // The string is read back through OperationWrapper, the declared type, not the Immutable
        // class that the builder made.
        System.out.println("json operation " + operation + " read " + mapper.readValue(operation, OperationWrapper.class).operation());

        // 2. HTTP: the services through the interceptor against the stand-in server.
        try (EllevexApiServer server = new EllevexApiServer()) {
            // The site is stored under the same token string that the interceptor's supplier
            // returns below, which ties it to the requests made through this client.
            server.addSite("token-of-ada", site);
            // Every request from this Retrofit goes through the OkHttp client that carries
            // AuthenticationInterceptor, and bodies are converted with the mapper from part 1.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(server.baseUrl())
                    .client(new OkHttpClient.Builder().addInterceptor(new AuthenticationInterceptor(() -> "token-of-ada")).build())
                    .addConverterFactory(JacksonConverterFactory.create(mapper)).build();
            // execute() runs on this thread and returns only once there is a response, so there is
            // nothing to wait for; body() is null unless the response succeeded.
            System.out.println("http GET site " + retrofit.create(SiteService.class).getSites().execute().body());
            CertificateService certificates = retrofit.create(CertificateService.class);
            // The key pair is EC with a 256-bit size, and only its public half is ever sent.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256);
            RegisterEphemeralKey key = RegisterEphemeralKey.of(generator.generateKeyPair().getPublic());
            // The status code is printed instead of the body, because body() would be null for a
            // response that did not succeed.
            System.out.println("http register before verification " + certificates.registerEphemeralKey(key).execute().code());
            System.out.println("http start verification " + certificates.initVerification(key).execute().body());
            // The code is looked up on the server by the same public key that initVerification
            // sent.
            String code = server.sentCode(key.publicKey());
            // The same public key is paired with that code, and the first certificate of the
            // returned chain is printed below.
            CertificateChain chain = certificates.attemptVerification(new VerificationRequest(key.publicKey(), code)).execute().body();
            // get(0) needs a chain with at least one certificate; an empty chain would throw
            // IndexOutOfBoundsException here.
            System.out.println("http code " + code + " checked, certificate " + chain.certificates().get(0).getSubjectX500Principal()
                    + " issued by " + chain.certificates().get(0).getIssuerX500Principal());
            // A second, fresh key pair comes from the same generator and is registered only after
            // the first key has been verified.
            RegisterEphemeralKey next = RegisterEphemeralKey.of(generator.generateKeyPair().getPublic());
            System.out.println("http register next key " + certificates.registerEphemeralKey(next).execute().body().certificates().size() + " certificates");
        }

        // 3. Screens: each binding inflated under an AppCompat theme.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar));
        // The row's text is set before the list below is built, so its line prints the site's
        // name.
        LockToUnlockItemBinding row = LockToUnlockItemBinding.inflate(inflater);
        row.deviceName.setText(site.name());
        // AppCompat views throw on inflation without an AppCompat theme, which is why the inflater
        // wraps the application in one.
        System.out.println("screens " + List.of(
                ActivityListOfDevicesToUnlockBinding.inflate(inflater).recyclerView.getClass().getSimpleName(),
                ActivityNfcBinding.inflate(inflater).tvDismiss.getText(),
                ActivityQrScanBinding.inflate(inflater).qr.getClass().getSimpleName(),
                ActivityUnlockBinding.inflate(inflater).logoSpinner.getClass().getSimpleName(),
                ActivityVerifyDeviceBinding.inflate(inflater).tvSend.getText(),
                row.getRoot().getClass().getSimpleName() + " " + row.deviceName.getText()));

        // 4. cynefen: the configuration, and the contract that nothing implements yet.
        CynefenConfiguration configuration = new CynefenConfiguration("client", "secret", true, false, (token, refresh) -> token + "/" + refresh);
        // getMethods() includes inherited public methods, and the abstract ones are counted. The
        // refresh lambda joins its two strings with a slash, so ("t", "r") gives "t/r".
        System.out.println("cynefen " + configuration.getClientId() + " storage " + configuration.getUseSDKStorage()
                + " refresh " + configuration.getOnTokenRefresh().invoke("t", "r")
                + ", ICynefenSDKOnair declares " + Arrays.stream(ICynefenSDKOnair.class.getMethods())
                        .filter(m -> Modifier.isAbstract(m.getModifiers())).count() + " calls");
    }
}
