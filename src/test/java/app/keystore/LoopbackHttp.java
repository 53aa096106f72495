/*
 * Implements both HttpClient and HttpEngine on java.net.HttpURLConnection so tests can send real
 * requests to the local server. Every public method ends in request: send passes its arguments
 * straight through, execute first adds any Authorization header to a copy of the headers, and the
 * shorter overloads call execute with empty header maps where they take none. Connection failures
 * become HttpException. Responses with error codes are returned rather than thrown.
 */
package app.keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.functions.Function0;

/**
 * Test helper: both HTTP interfaces over HttpURLConnection with plain header names, for the calls past the point
 * where the clients' hidden header names (and EndpointHttpClient's hidden charset) stop them.
 */
public class LoopbackHttp implements HttpClient, HttpEngine {
    /**
     * A response with an error status is returned as data. For example, a 503 comes back as
     * ApiResponse(503, body), leaving the caller to decide what the status means.
     */
    private ApiResponse request(String url, String method, String content, Map<String, String> headers)
            throws HttpException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // Headers must be set before the connection is opened, which happens at the latest in
            // getOutputStream or getResponseCode.
            headers.forEach(connection::setRequestProperty);
            if (content != null) {
                // HttpURLConnection.getOutputStream throws unless doOutput is set first. A null
                // content skips the body entirely, which suits GET requests.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(content.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // getInputStream throws for status codes of 400 and above, so those bodies are read
            // from the error stream instead. getErrorStream can return null when there is no body,
            // which leaves body null.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new ApiResponse(code, body);
        } catch (Exception e) {
            // Every failure is wrapped, including a malformed URL, a refused connection and a read
            // error, so callers only handle HttpException.
            throw new HttpException(e.getMessage(), e);
        }
    }

    @Override
    public ApiResponse send(String url, String content, HttpEngine.HttpMethod method, Map<String, String> headers) throws HttpException {
        return request(url, method.name(), content, headers);
    }

    @Override
    public ApiResponse execute(String url, String contentType, String content, HttpClient.HttpMethod method,
                               String authorization, Map<String, String> headers) throws HttpException {
        // The copy matters because callers pass Map.of(), and put on that immutable map would
        // throw UnsupportedOperationException.
        Map<String, String> all = new HashMap<>(headers);
        if (authorization != null) all.put("Authorization", authorization);
        return request(url, method.name(), content, all);
    }

    @Override
    public Function0<ApiResponse> deferExecute(String url, HttpClient.HttpMethod method, String authorization) {
        // Nothing is sent until the returned function is invoked. Function0.invoke declares no
        // checked exceptions, so HttpException is rethrown as IllegalStateException.
        return () -> {
            try {
                return executeWithoutBody(url, method, authorization);
            } catch (HttpException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    @Override
    public ApiResponse executeWithHeaders(String url, HttpClient.HttpMethod method, String content,
                                          String authorization, Map<String, String> headers) throws HttpException {
        return execute(url, "application/json", content, method, authorization, headers);
    }

    @Override
    public ApiResponse executeWithAuthorization(String url, String content, HttpClient.HttpMethod method,
                                                String authorization) throws HttpException {
        return execute(url, "application/json", content, method, authorization, Map.of());
    }

    @Override
    public ApiResponse executeWithoutBody(String url, HttpClient.HttpMethod method, String authorization) throws HttpException {
        // Passing null content means request sends no body.
        return execute(url, "application/json", null, method, authorization, Map.of());
    }
}
