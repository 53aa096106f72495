// Stand-in for the SDK's servers (the TSM endpoint API, the event allow-list and the analytics upload): one small
// HTTP server on this machine holding real state (invitations, endpoints with their keys, received events).
package app.keystore.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Speaks the plain JSON exchange that app.keystore's clients use:
 * POST endpoints {invitationCode} gives {endpointId, accessToken}; with "Authorization: Bearer token",
 * GET endpoints/ID/status gives {ready}, GET endpoints/ID/keys gives {keys: [{id, data (Base64)}]}, DELETE
 * endpoints/ID/ terminates it; POST events takes a JSON array of events; any other GET gives the allow-list {events}.
 */
public class LocalKeystoreServer {
    private static final class Endpoint {
        final String token = UUID.randomUUID().toString();
        final Map<String, byte[]> keys;
        boolean terminated;

        Endpoint(Map<String, byte[]> keys) {
            this.keys = keys;
        }
    }

    private final HttpServer server;
    private final Map<String, Map<String, byte[]>> invitations = new ConcurrentHashMap<>();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Set<String> allowedEvents = ConcurrentHashMap.newKeySet();
    /** Every analytics event received, in order. */
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /** The status code that the next event upload gets (then 200 again); a test's own call sets it. */
    public volatile int nextUploadStatus = 200;

    /** Listens on the loopback address at {@code port} (0: any free port). */
    public LocalKeystoreServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** Issues an invitation code; the endpoint set up with it gets these keys (id to key bytes). */
    public void invite(String code, Map<String, byte[]> keys) {
        invitations.put(code, new LinkedHashMap<>(keys));
    }

    public void allowEvents(String... names) {
        allowedEvents.addAll(List.of(names));
    }

    /** Terminates an endpoint from the server's side, as its administrator would. */
    public void terminate(String endpointId) {
        endpoints.get(endpointId).terminated = true;
    }

    public boolean isTerminated(String endpointId) {
        return endpoints.get(endpointId).terminated;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path[0].equals("endpoints")) {
                endpoint(exchange, method, path, body);
            } else if (path[0].equals("events") && method.equals("POST")) {
                int status = nextUploadStatus;
                nextUploadStatus = 200;
                if (status == 200) {
                    JSONArray batch = new JSONArray(body);
                    for (int i = 0; i < batch.length(); i++) events.add(batch.getJSONObject(i));
                }
                reply(exchange, status, "{}");
            } else if (method.equals("GET")) {
                reply(exchange, 200, new JSONObject().put("events", new JSONArray(allowedEvents)).toString());
            } else {
                reply(exchange, 404, "{}");
            }
        } catch (JSONException | RuntimeException e) {
            reply(exchange, 400, "{}");
        }
    }

    private void endpoint(HttpExchange exchange, String method, String[] path, String body)
        throws IOException, JSONException {
        if (path.length == 1 && method.equals("POST")) {
            Map<String, byte[]> keys = invitations.remove(new JSONObject(body).getString("invitationCode"));
            if (keys == null) {
                reply(exchange, 403, "{}");
                return;
            }
            String id = UUID.randomUUID().toString();
            Endpoint endpoint = new Endpoint(keys);
            endpoints.put(id, endpoint);
            reply(exchange, 201, new JSONObject().put("endpointId", id).put("accessToken", endpoint.token).toString());
            return;
        }
        Endpoint endpoint = endpoints.get(path[1]);
        if (endpoint == null || endpoint.terminated) {
            reply(exchange, 404, "{}");
        } else if (!("Bearer " + endpoint.token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            reply(exchange, 401, "{}");
        } else if (method.equals("DELETE")) {
            endpoint.terminated = true;
            reply(exchange, 204, null);
        } else if (path.length == 3 && path[2].equals("status")) {
            reply(exchange, 200, new JSONObject().put("ready", !endpoint.keys.isEmpty()).toString());
        } else if (path.length == 3 && path[2].equals("keys")) {
            JSONArray keys = new JSONArray();
            for (Map.Entry<String, byte[]> key : endpoint.keys.entrySet()) {
                keys.put(new JSONObject().put("id", key.getKey())
                    .put("data", Base64.getEncoder().encodeToString(key.getValue())));
            }
            reply(exchange, 200, new JSONObject().put("keys", keys).toString());
        } else {
            reply(exchange, 404, "{}");
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
