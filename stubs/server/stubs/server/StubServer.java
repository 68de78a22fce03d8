// Stand-in server for every remote service the app calls: feeds, media, directories, the app's backend, Podchaser, payments and the feedback SDK's backend.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Start with {@code StubServer.start()}; {@link #url()} is its base URL. {@link #routeAllHostsHere()} sends every
 * outside host the app names to this server (see {@link Routing}).
 */
public final class StubServer implements AutoCloseable {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    public final Catalog catalog;
    public final Backend backend;
    public final Podchaser podchaser;
    public final Payments payments;
    public final Feedback feedback;

    private StubServer(HttpServer http) {
        this.http = http;
        this.catalog = new Catalog(this);
        this.backend = new Backend(this);
        this.podchaser = new Podchaser(this);
        this.payments = new Payments(this);
        this.feedback = new Feedback();
    }

    /** Starts a server on 127.0.0.1 with a free port. */
    public static StubServer start() throws IOException {
        return start(0);
    }

    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer server = new StubServer(http);
        http.createContext("/", server::dispatch);
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        return server;
    }

    /** Runs the server alone: {@code java stubs.server.StubServer [port]} prints its URL and serves until stopped. */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base URL without a trailing slash, e.g. http://127.0.0.1:43210 */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Makes this server answer for every outside host, over http and https (ProxySelector and a trusted local certificate). */
    public StubServer routeAllHostsHere() throws IOException {
        Routing.route(this);
        return this;
    }

    /** https://127.0.0.1:PORT that reaches this server over TLS (for settings that must be https), after routeAllHostsHere(). */
    public String secureUrl() {
        return Routing.secureUrl();
    }

    /** Every request so far as "METHOD host path?query", oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    @Override
    public void close() {
        Routing.unroute(this);
        http.stop(0);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + host(exchange) + " " + path
                + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()));
        try {
            if (path.equals("/generate_204")) {
                send(exchange, 204, null, null);
            } else if (!catalog.handle(exchange, path) && !backend.handle(exchange, path) && !podchaser.handle(exchange, path)
                    && !payments.handle(exchange, path)) {
                feedback.handle(exchange, path);
            }
        } catch (Exception e) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("error", String.valueOf(e));
            json(exchange, 500, error);
        } finally {
            exchange.close();
        }
    }

    // ---- helpers shared by the handlers ----

    static String host(HttpExchange exchange) {
        String host = exchange.getRequestURI().getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
        }
        return host == null ? "" : host.replaceAll(":\\d+$", "");
    }

    static Map<String, String> query(HttpExchange exchange) {
        return form(exchange.getRequestURI().getRawQuery());
    }

    static Map<String, String> form(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    static byte[] bodyBytes(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(bodyBytes(exchange), StandardCharsets.UTF_8);
    }

    /** The request body as JSON, or null when it is not JSON. */
    static JsonElement jsonBody(HttpExchange exchange) throws IOException {
        try {
            return JsonParser.parseString(body(exchange));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : null;
    }

    /** The claims of a token in JWT layout (as the Firebase Auth stand-in issues), or null. */
    static Map<?, ?> jwtClaims(String token) {
        try {
            String[] parts = token.split("\\.");
            return GSON.fromJson(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8), Map.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        boolean empty = body == null || body.length == 0 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static void json(HttpExchange exchange, int code, Object value) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
