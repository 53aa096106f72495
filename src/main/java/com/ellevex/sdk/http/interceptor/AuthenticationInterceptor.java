/*
 * Adds a bearer Authorization header to every request passing through OkHttp, taking the token
 * from the supplier on first use and reusing it for all later requests.
 */
package com.ellevex.sdk.http.interceptor;

import java.io.IOException;
import java.util.Objects;
import java.util.function.Supplier;

import okhttp3.Interceptor;
import okhttp3.Response;

public class AuthenticationInterceptor implements Interceptor {

    public static final String AUTHORIZATION_HEADER = "Authorization";

    public static final String BEARER_PREFIX = "Bearer ";

    private final Supplier<String> authTokenSupplier;

    private volatile String authToken;

    public AuthenticationInterceptor(final Supplier<String> authTokenSupplier) {
        this.authTokenSupplier = authTokenSupplier;
    }

    @Override
    public Response intercept(final Chain chain) throws IOException {
        final var request = chain.request();

        // header() replaces any Authorization value already on the request instead of adding a
        // second one.
        final var authenticatedRequest = request.newBuilder()
                .header(AUTHORIZATION_HEADER, BEARER_PREFIX + getAuthToken())
                .build();

        return chain.proceed(authenticatedRequest);
    }

    private String getAuthToken() {
        if (authToken == null) {
            // The lock is class-wide, shared by all instances, and the volatile field makes the
            // stored token visible to other threads.
            synchronized (AuthenticationInterceptor.class) {
                if (authToken == null) {
                    // A null token throws and leaves the field unset, so the next request asks the
                    // supplier again.
                    authToken = Objects.requireNonNull(authTokenSupplier.get());
                }
            }
        }
        return authToken;
    }

}
