// Part of the stand-in server: the app's own backend (feed lookup, purchase reports, news, account deletion, image proxy, remote logger, telemetry).
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Backend {
    private final StubServer server;
    /** Purchase reports by user id, then by purchase key; each value is the report as sent. */
    public final Map<String, Map<String, String>> purchases = new LinkedHashMap<>();
    public final List<Map<String, Object>> news = new CopyOnWriteArrayList<>();
    public final List<String> logs = new CopyOnWriteArrayList<>();
    public final List<String> telemetry = new CopyOnWriteArrayList<>();
    public final List<String> deletedAccounts = new CopyOnWriteArrayList<>();
    private String apiKey;
    private String purchaseBearer;

    Backend(StubServer server) {
        this.server = server;
    }

    /** With a key set, calls that carry an api_key parameter (lookup, news, image proxy, logs) must carry this one. */
    public void apiKey(String key) {
        apiKey = key;
    }

    /** With a token set, purchase reports must carry "Authorization: Bearer TOKEN". */
    public void purchaseBearer(String token) {
        purchaseBearer = token;
    }

    public void addNews(String title, String content, String language) {
        news.add(StubServer.map("title", title, "content", content, "img_url", null,
                "timestamp_secs", System.currentTimeMillis() / 1000, "lang", language));
    }

    boolean handle(HttpExchange exchange, String path) throws Exception {
        Map<String, String> query = StubServer.query(exchange);
        if (!path.startsWith("/gcf_") && !path.equals("/logs") && !path.equals("/telemetry")) {
            return false;
        }
        if (apiKey != null && query.containsKey("api_key") && !apiKey.equals(query.get("api_key"))) {
            StubServer.json(exchange, 403, StubServer.map("error", "bad api key"));
            return true;
        }
        switch (path) {
            case "/gcf_podcast_lookup": {
                Catalog.Podcast podcast = server.catalog.podcast(query.get("id"));
                if (podcast == null) {
                    StubServer.json(exchange, 404, StubServer.map("error", "not found"));
                } else {
                    StubServer.json(exchange, 200, StubServer.map("id", podcast.id, "feed_url", podcast.feedUrl()));
                }
                return true;
            }
            case "/gcf_report_purchase":
                reportPurchase(exchange);
                return true;
            case "/gcf_get_admin_messages": {
                String language = query.get("lang");
                List<Map<String, Object>> messages = new ArrayList<>();
                for (Map<String, Object> message : news) {
                    if (message.get("lang") == null || message.get("lang").equals(language)) {
                        messages.add(message);
                    }
                }
                messages.sort(Comparator.comparing(message -> -((Number) message.get("timestamp_secs")).longValue()));
                StubServer.json(exchange, 200, messages);
                return true;
            }
            case "/gcf_delete_acct": {
                String token = StubServer.bearer(exchange);
                Map<?, ?> claims = token == null ? null : StubServer.jwtClaims(token);
                if (claims == null || claims.get("sub") == null) {
                    StubServer.json(exchange, 401, StubServer.map("error", "missing or unreadable ID token"));
                    return true;
                }
                String uid = String.valueOf(claims.get("sub"));
                synchronized (purchases) {
                    purchases.remove(uid);
                }
                deletedAccounts.add(uid);
                StubServer.json(exchange, 200, StubServer.map("status", "deleted", "uid", uid));
                return true;
            }
            case "/gcf_image_proxy":
                imageProxy(exchange, query);
                return true;
            case "/logs": {
                JsonElement body = StubServer.jsonBody(exchange);
                if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has("logs")) {
                    StubServer.json(exchange, 400, StubServer.map("error", "expected {\"logs\": [...]}"));
                    return true;
                }
                for (JsonElement entry : body.getAsJsonObject().getAsJsonArray("logs")) {
                    logs.add(query.get("uid") + " " + entry);
                }
                StubServer.json(exchange, 200, StubServer.map("stored", body.getAsJsonObject().getAsJsonArray("logs").size()));
                return true;
            }
            case "/telemetry": {
                String body = StubServer.body(exchange);
                if (body.isEmpty()) {
                    StubServer.json(exchange, 400, StubServer.map("error", "empty body"));
                    return true;
                }
                telemetry.add(body);
                StubServer.json(exchange, 200, StubServer.map("status", "ok", "received", telemetry.size()));
                return true;
            }
            default:
                StubServer.json(exchange, 404, StubServer.map("error", "unknown function " + path));
                return true;
        }
    }

    /** Needs the bearer (if set) and a Firebase ID token naming the user; the same purchase twice is already_recorded. */
    private void reportPurchase(HttpExchange exchange) throws Exception {
        if (purchaseBearer != null && !purchaseBearer.equals(StubServer.bearer(exchange))) {
            StubServer.send(exchange, 403, "text/plain", "forbidden".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String idToken = exchange.getRequestHeaders().getFirst("X-Firebase-Token");
        Map<?, ?> claims = idToken == null ? null : StubServer.jwtClaims(idToken);
        if (claims == null || claims.get("sub") == null) {
            StubServer.json(exchange, 401, StubServer.map("status", "unauthenticated"));
            return;
        }
        JsonElement body = StubServer.jsonBody(exchange);
        if (body == null || !body.isJsonObject()) {
            StubServer.json(exchange, 400, StubServer.map("status", "invalid"));
            return;
        }
        JsonObject report = body.getAsJsonObject();
        String key = report.toString();
        for (String field : new String[]{"purchaseToken", "purchase_token", "orderId", "order_id"}) {
            if (report.has(field)) {
                key = report.get(field).getAsString();
                break;
            }
        }
        String uid = String.valueOf(claims.get("sub"));
        boolean known;
        synchronized (purchases) {
            Map<String, String> ofUser = purchases.computeIfAbsent(uid, k -> new LinkedHashMap<>());
            known = ofUser.containsKey(key);
            ofUser.put(key, report.toString());
        }
        StubServer.json(exchange, 200, StubServer.map("status", known ? "already_recorded" : "recorded"));
    }

    /** Serves an image this server holds (by its URL on any host routed here) at the asked width and height; other URLs are 404. */
    private void imageProxy(HttpExchange exchange, Map<String, String> query) throws Exception {
        String imageUrl = query.getOrDefault("image_url", query.get("url"));
        String path = imageUrl == null ? null : URI.create(imageUrl).getPath();
        if (path == null || !path.matches("/images/\\d+\\.png")) {
            StubServer.json(exchange, 404, StubServer.map("error", "image not held here"));
            return;
        }
        int width = Math.max(1, Math.min(2048, Integer.parseInt(query.getOrDefault("width", "64"))));
        int height = Math.max(1, Math.min(2048, Integer.parseInt(query.getOrDefault("height", String.valueOf(width)))));
        StubServer.send(exchange, 200, "image/png", Catalog.image(Long.parseLong(path.replaceAll("\\D", "")), width, height));
    }
}
