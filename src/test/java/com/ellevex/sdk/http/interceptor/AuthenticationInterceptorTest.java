/*
 * Checks that AuthenticationInterceptor puts "Bearer " plus a token into the Authorization header.
 * It calls its token supplier once and reuses the result. A null token fails the request with
 * NullPointerException and is not kept, so the next request asks the supplier again.
 */
package com.ellevex.sdk.http.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AuthenticationInterceptorTest {

    private final List<String> sent = new ArrayList<>();

    private OkHttpClient client(AuthenticationInterceptor interceptor) {
        // The second interceptor stands for the network: it records the header and answers.
        return new OkHttpClient.Builder().addInterceptor(interceptor).addInterceptor(chain -> {
            sent.add(chain.request().header("Authorization"));
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create("", null)).build();
        }).build();
    }

    private void get(OkHttpClient client) throws Exception {
        // The response is closed so that each call releases its connection.
        client.newCall(new Request.Builder().url("http://localhost/site").build()).execute().close();
    }

    @Test
    public void addsTheBearerTokenFetchedOnce() throws Exception {
        AtomicInteger fetched = new AtomicInteger();
        OkHttpClient client = client(new AuthenticationInterceptor(() -> "token-" + fetched.incrementAndGet()));
        get(client);
        get(client);
        // Two requests both carry token-1, so the counting supplier was called only once.
        assertEquals(List.of("Bearer token-1", "Bearer token-1"), sent);
    }

    @Test
    public void aMissingTokenFailsTheRequestAndIsAskedForAgain() throws Exception {
        // The supplier hands out null first and "late" second. Only the second request reaches the
        // network, so sent holds a single header.
        List<String> tokens = new ArrayList<>(java.util.Arrays.asList(null, "late"));
        OkHttpClient client = client(new AuthenticationInterceptor(() -> tokens.remove(0)));
        assertThrows(NullPointerException.class, () -> get(client));
        get(client);
        assertEquals(List.of("Bearer late"), sent);
    }
}
