// Part of the stand-in server: the feedback SDK's backend as a small resource store (bugs and attachments, feature requests and comments, surveys and responses, chats and messages, logs, crashes, sessions ...).
package stubs.server;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * Paths are read after an optional "/api/sdk/vN" prefix as /COLLECTION[/ID[/SUB]]: POST to a collection adds an item
 * (answered with its id and token), POST to ID/SUB adds to that item's SUB list (a "like"/"vote" counts up, "unlike"
 * counts down), GET reads a collection, an item or a SUB list, PUT merges into an item, DELETE removes it.
 * COLLECTION/upload (the SDK's log files, /sdklogs/upload) is a POST to COLLECTION.
 */
public final class Feedback {
    private final Map<String, List<Map<String, Object>>> collections = new ConcurrentHashMap<>();
    private int nextId = 1;
    /** Per app version, when the backend first heard of it (epoch seconds). */
    private final Map<String, Long> firstSeen = new ConcurrentHashMap<>();

    /** The items of a collection ("bugs", "surveys", "chats" ...), oldest first; seeded items can be added to it. */
    public List<Map<String, Object>> items(String collection) {
        return collections.computeIfAbsent(collection, name -> new CopyOnWriteArrayList<>());
    }

    public synchronized Map<String, Object> add(String collection, Map<String, Object> fields) {
        Map<String, Object> item = new LinkedHashMap<>(fields);
        String id = String.valueOf(nextId++);
        item.putIfAbsent("id", id);
        item.putIfAbsent("token", id);
        items(collection).add(item);
        return item;
    }

    Map<String, Object> find(String collection, String id) {
        for (Map<String, Object> item : items(collection)) {
            if (id.equals(String.valueOf(item.get("id"))) || id.equals(String.valueOf(item.get("token")))) {
                return item;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    void handle(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.replaceFirst("^/api/sdk/v\\d+", "").replaceFirst("^/+", "").split("/");
        String method = exchange.getRequestMethod();
        if (parts.length == 2 && parts[1].equals("upload")) {
            parts = new String[]{parts[0]};
        }
        String collection = parts[0].isEmpty() ? "root" : parts[0];
        if (collection.equals("first_seen")) {
            String version = String.valueOf(exchange.getRequestHeaders().getFirst("app-version"));
            StubServer.json(exchange, 200, StubServer.map("first_seen",
                    firstSeen.computeIfAbsent(version, key -> System.currentTimeMillis() / 1000)));
            return;
        }
        Map<String, Object> item = parts.length > 1 ? find(collection, parts[1]) : null;
        if (parts.length > 1 && item == null) {
            StubServer.json(exchange, 404, StubServer.map("error", "no " + collection + " " + parts[1]));
            return;
        }
        switch (method) {
            case "GET":
                if (item == null) {
                    StubServer.json(exchange, 200, StubServer.map(collection, items(collection), "count", items(collection).size()));
                } else {
                    StubServer.json(exchange, 200, parts.length > 2 ? item.getOrDefault(parts[2], new ArrayList<>()) : item);
                }
                return;
            case "DELETE":
                if (item == null) {
                    StubServer.json(exchange, 405, StubServer.map("error", "DELETE needs an id"));
                } else {
                    items(collection).remove(item);
                    StubServer.json(exchange, 200, StubServer.map("deleted", item.get("id")));
                }
                return;
            default:
                Map<String, Object> body = body(exchange);
                if (item == null) {
                    Map<String, Object> added = add(collection, body);
                    StubServer.json(exchange, 200, StubServer.map("id", added.get("id"), "token", added.get("token"), "status", "ok"));
                } else if (parts.length == 2) {
                    item.putAll(body);
                    StubServer.json(exchange, 200, item);
                } else if (parts[2].equals("like") || parts[2].equals("vote") || parts[2].equals("unlike")) {
                    synchronized (item) {
                        int votes = ((Number) item.getOrDefault("votes", 0)).intValue() + (parts[2].equals("unlike") ? -1 : 1);
                        item.put("votes", votes);
                    }
                    StubServer.json(exchange, 200, StubServer.map("id", item.get("id"), "votes", item.get("votes")));
                } else {
                    List<Object> list;
                    synchronized (item) {
                        list = (List<Object>) item.computeIfAbsent(parts[2], key -> new CopyOnWriteArrayList<>());
                    }
                    body.put("id", String.valueOf(list.size() + 1));
                    list.add(body);
                    StubServer.json(exchange, 200, StubServer.map("id", body.get("id"), "status", "ok"));
                }
        }
    }

    /** JSON bodies as their fields (gzip undone); other bodies as their form fields, or their size and type. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> body(HttpExchange exchange) throws IOException {
        byte[] bytes = StubServer.bodyBytes(exchange);
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            bytes = new GZIPInputStream(new ByteArrayInputStream(bytes)).readAllBytes();
        }
        String text = new String(bytes, StandardCharsets.UTF_8);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        try {
            Object parsed = StubServer.GSON.fromJson(JsonParser.parseString(text), Object.class);
            if (parsed instanceof Map) {
                return new LinkedHashMap<>((Map<String, Object>) parsed);
            }
            if (parsed != null) {
                return StubServer.map("items", parsed);
            }
        } catch (RuntimeException ignored) {
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            return new LinkedHashMap<>(StubServer.form(text));
        }
        return StubServer.map("contentType", type, "size", bytes.length);
    }
}
