// Part of the stand-in server: a small GraphQL endpoint in Podchaser's shape over the catalog's podcasts and the reviews, ratings, credits, lists, users and transcripts it holds.
package stubs.server;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * Serves stored transcript JSON and answers /graphql requests over the catalog and in-memory
 * reviews, ratings, credits, lists, follows and listens. Parser turns the query into Sel trees,
 * and root resolves each top-level field to a map node. A node's nested fields may be functions
 * that take arguments. project walks the selection, keeping only requested keys and calling those
 * functions with the field's arguments. Bearer tokens from token or requestAccessToken map to
 * accounts, which sets the viewer for mutations and per-user fields.
 */
public final class Podchaser {
    private final StubServer server;
    private final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    /** Reviews: id, user, entityType (PODCAST/EPISODE), entityId, content, reviewedAt. */
    public final List<Map<String, Object>> reviews = new CopyOnWriteArrayList<>();
    /** Ratings: id, user, entityType, entityId, rating, ratedAt. */
    public final List<Map<String, Object>> ratings = new CopyOnWriteArrayList<>();
    /** Credits: id, creator (pcid), role, podcastId, episodeId (or null), characters. */
    public final List<Map<String, Object>> credits = new CopyOnWriteArrayList<>();
    public final Map<String, Map<String, Object>> creators = new ConcurrentHashMap<>();
    /** Lists: id, title, description, user, podcastIds. */
    public final List<Map<String, Object>> lists = new CopyOnWriteArrayList<>();
    public final Set<String> listened = ConcurrentHashMap.newKeySet();
    /** "account:podcastId" of each followed podcast. */
    public final Set<String> follows = ConcurrentHashMap.newKeySet();
    /** Podchaser's own transcripts (JSON segments) by catalog episode id: listed as raw_JSON, served at /podchaser/transcripts/<id>.json. */
    public final Map<Long, String> transcripts = new ConcurrentHashMap<>();
    private int nextId = 1;

    Podchaser(StubServer server) {
        this.server = server;
    }

    /** The user of an account, made the first time. */
    public Map<String, Object> user(String account) {
        return users.computeIfAbsent(account, name -> StubServer.map("id", String.valueOf(id()), "username", name, "displayName", name,
                "informalName", name, "profileImageUrl", server.url() + "/images/" + Math.abs(name.hashCode() % 1000) + ".png"));
    }

    /** An access token that signs requests in as the account. */
    public String token(String account) {
        user(account);
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        return token;
    }

    public Map<String, Object> addCreator(String name, String bio) {
        Map<String, Object> creator = StubServer.map("pcid", "c" + id(), "name", name, "informalName", name.split(" ")[0],
                "subtitleShort", null, "subtitle", null, "location", null, "bio", bio, "url", server.url() + "/creators/" + name.replace(' ', '-'),
                "birthday", null, "imageUrl", null, "socialLinks", StubServer.map("twitter", null, "wikipedia", null));
        creators.put((String) creator.get("pcid"), creator);
        return creator;
    }

    /** Credits the creator with a role on the podcast, or on one episode of it. */
    public void addCredit(Map<String, Object> creator, String role, Catalog.Podcast podcast, Catalog.Episode episode) {
        credits.add(StubServer.map("id", String.valueOf(id()), "creator", creator.get("pcid"), "role", role, "podcastId", podcast.id,
                "episodeId", episode == null ? null : episode.id, "characters", new ArrayList<>()));
    }

    public Map<String, Object> addList(String account, String title, Catalog.Podcast... podcasts) {
        List<Long> ids = new ArrayList<>();
        for (Catalog.Podcast podcast : podcasts) {
            ids.add(podcast.id);
        }
        Map<String, Object> list = StubServer.map("id", String.valueOf(id()), "title", title, "description", "",
                "user", account, "podcastIds", ids, "episodeIds", new CopyOnWriteArrayList<Long>(), "updatedAt", now());
        user(account);
        lists.add(list);
        return list;
    }

    public void addToList(Map<String, Object> list, Catalog.Episode episode) {
        ((List<Long>) list.get("episodeIds")).add(episode.id);
    }

    public void addReview(String account, String entityType, long entityId, String content) {
        user(account);
        reviews.add(StubServer.map("id", String.valueOf(id()), "user", account, "entityType", entityType, "entityId", entityId,
                "content", content, "reviewedAt", now()));
    }

    public void addRating(String account, String entityType, long entityId, int rating) {
        ratings.removeIf(r -> r.get("user").equals(account) && r.get("entityType").equals(entityType) && r.get("entityId").equals(entityId));
        ratings.add(StubServer.map("id", String.valueOf(id()), "user", account, "entityType", entityType, "entityId", entityId,
                "rating", rating, "ratedAt", now()));
    }

    private synchronized int id() {
        return nextId++;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    boolean handle(HttpExchange exchange, String path) throws Exception {
        if (path.matches("/podchaser/transcripts/\\d+\\.json")) {
            String json = transcripts.get(Long.parseLong(path.replaceAll("\\D", "")));
            StubServer.send(exchange, json == null ? 404 : 200, "application/json", json == null ? null : json.getBytes(StandardCharsets.UTF_8));
            return true;
        }
        if (!path.equals("/graphql")) {
            return false;
        }
        // Only the query string of the body is read. Unlike a real GraphQL server, variables and
        // operationName are ignored, so queries must inline their argument values.
        JsonElement body = StubServer.jsonBody(exchange);
        String viewer = tokens.get(String.valueOf(StubServer.bearer(exchange)));
        Map<String, Object> data = new LinkedHashMap<>();
        List<Object> errors = new ArrayList<>();
        try {
            if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has("query")) {
                throw new IllegalArgumentException("Expected {\"query\": ...}");
            }
            for (Sel sel : new Parser(body.getAsJsonObject().get("query").getAsString()).document()) {
                try {
                    data.put(sel.key(), project(root(sel, viewer), sel.sub));
                } catch (RuntimeException e) {
                    data.put(sel.key(), null);
                    errors.add(StubServer.map("message", e.getMessage(), "path", List.of(sel.key())));
                }
            }
        } catch (RuntimeException e) {
            StubServer.json(exchange, 200, StubServer.map("errors", List.of(StubServer.map("message", e.getMessage()))));
            return true;
        }
        Map<String, Object> response = StubServer.map("data", data);
        if (!errors.isEmpty()) {
            response.put("errors", errors);
        }
        StubServer.json(exchange, 200, response);
        return true;
    }

    // ---- resolvers ----

    private Object root(Sel sel, String viewer) {
        Map<String, Object> args = sel.args;
        switch (sel.name) {
            case "podcast":
                return podcastNode(podcastOf(identifier(args)), viewer);
            case "episode":
                return episodeNode(episodeOf(identifier(args)), viewer);
            case "episodes": {
                List<Object> nodes = new ArrayList<>();
                Map<?, ?> airDate = (Map<?, ?>) ((Map<?, ?>) args.getOrDefault("filters", Map.of())).get("airDate");
                for (Catalog.Podcast podcast : server.catalog.podcasts()) {
                    for (Catalog.Episode episode : podcast.episodes) {
                        String date = date(episode.published);
                        if (airDate == null || (date.compareTo(String.valueOf(airDate.get("from"))) >= 0
                                && date.compareTo(String.valueOf(airDate.get("to"))) <= 0)) {
                            nodes.add(episodeNode(episode, viewer));
                        }
                    }
                }
                return page(nodes, args);
            }
            case "creator":
                return creatorNode(creators.get(identifier(args)), viewer);
            case "user": {
                String name = args.containsKey("username") ? String.valueOf(args.get("username")) : identifier(args);
                return userNode(name == null ? viewer : accountOf(name), viewer);
            }
            case "credit":
                for (Map<String, Object> credit : credits) {
                    if (credit.get("id").equals(identifier(args))) {
                        return creditNode(credit, viewer);
                    }
                }
                return null;
            case "followPodcast":
            case "unfollowPodcast": {
                if (viewer == null) {
                    return StubServer.map("__typename", "NoAuthenticatedUserError", "message", "Sign in first");
                }
                Catalog.Podcast podcast = server.catalog.podcast(String.valueOf(args.get("podcastId")));
                if (podcast == null) {
                    return StubServer.map("__typename", "EntityNotFoundError", "message", "No such podcast");
                }
                boolean changed = sel.name.equals("followPodcast") ? follows.add(viewer + ":" + podcast.id) : follows.remove(viewer + ":" + podcast.id);
                return StubServer.map("__typename", "ActionResult", "successful", true, "changed", changed);
            }
            case "me":
            case "profile":
                return viewer == null ? null : userNode(viewer, viewer);
            case "list":
                for (Map<String, Object> list : lists) {
                    if (list.get("id").equals(identifier(args))) {
                        return listNode(list, viewer);
                    }
                }
                return null;
            case "requestAccessToken": {
                Map<?, ?> input = (Map<?, ?>) args.get("input");
                // This token is never put in tokens, so requests carrying it resolve to no viewer,
                // the same as an unauthenticated call.
                if ("CLIENT_CREDENTIALS".equals(input.get("grant_type"))) {
                    // An app token: reads go through, no user signed in.
                    return StubServer.map("access_token", "app-" + UUID.randomUUID(), "token_type", "Bearer", "expires_in", 31536000);
                }
                // The authorization code is redeemed from the codes kept by Payments.oauthCode, so
                // one code works for either the wallet token path or here, but only once.
                String account = "AUTHORIZATION_CODE".equals(input.get("grant_type")) ? server.payments.redeemCode((String) input.get("code"))
                        : refreshTokens.remove(String.valueOf(input.get("refresh_token")));
                if (account == null) {
                    throw new IllegalArgumentException("invalid_grant");
                }
                String refresh = UUID.randomUUID().toString();
                refreshTokens.put(refresh, account);
                return StubServer.map("access_token", token(account), "refresh_token", refresh, "token_type", "Bearer", "expires_in", 31536000);
            }
            case "addReview":
            case "deleteReview":
            case "addRating": {
                Map<?, ?> entity = (Map<?, ?>) args.get("entity");
                String type = String.valueOf(entity.get("entityType"));
                String entityId = String.valueOf(entity.get("entityId"));
                if (viewer == null) {
                    return StubServer.map("__typename", "NoAuthenticatedUserError", "message", "Sign in first");
                }
                // Any entityType other than EPISODE is looked up as a podcast.
                if ("EPISODE".equals(type) ? server.catalog.episode(entityId) == null : server.catalog.podcast(entityId) == null) {
                    return StubServer.map("__typename", "EntityNotFoundError", "message", "No such " + type.toLowerCase(Locale.ROOT));
                }
                long id = Long.parseLong(entityId);
                if (sel.name.equals("addRating")) {
                    int rating = ((Number) args.get("rating")).intValue();
                    if (rating < 1 || rating > 5) {
                        return StubServer.map("__typename", "ValidationError", "message", "Rating must be 1 to 5");
                    }
                    addRating(viewer, type, id, rating);
                    return withType("Rating", ratings.get(ratings.size() - 1));
                }
                boolean removed = reviews.removeIf(r -> r.get("user").equals(viewer) && r.get("entityType").equals(type) && r.get("entityId").equals(id));
                if (sel.name.equals("deleteReview")) {
                    return StubServer.map("__typename", "ActionResult", "successful", removed);
                }
                addReview(viewer, type, id, String.valueOf(args.get("content")));
                return reviewNode(reviews.get(reviews.size() - 1), viewer);
            }
            case "markEpisodeListened":
            case "markEpisodeNotListened": {
                if (viewer == null) {
                    return StubServer.map("__typename", "NoAuthenticatedUserError", "message", "Sign in first");
                }
                Catalog.Episode episode = server.catalog.episode(String.valueOf(args.get("episodeId")));
                if (episode == null) {
                    return StubServer.map("__typename", "EntityNotFoundError", "message", "No such episode");
                }
                String key = viewer + ":" + episode.id;
                boolean changed = sel.name.equals("markEpisodeListened") ? listened.add(key) : listened.remove(key);
                return StubServer.map("__typename", "ActionResult", "successful", true, "changed", changed);
            }
            default:
                throw new IllegalArgumentException("Cannot query field \"" + sel.name + "\" on the root type");
        }
    }

    private static String identifier(Map<String, Object> args) {
        Object identifier = args.get("identifier");
        Object id = identifier instanceof Map ? ((Map<?, ?>) identifier).get("id") : args.get("id");
        return id == null ? null : String.valueOf(id);
    }

    private Catalog.Podcast podcastOf(String id) {
        return id == null ? null : server.catalog.podcast(id);
    }

    private Catalog.Episode episodeOf(String id) {
        return id == null ? null : server.catalog.episode(id);
    }

    private String accountOf(String idOrName) {
        for (Map.Entry<String, Map<String, Object>> user : users.entrySet()) {
            if (user.getKey().equals(idOrName) || user.getValue().get("id").equals(idOrName)) {
                return user.getKey();
            }
        }
        return null;
    }

    private Map<String, Object> podcastNode(Catalog.Podcast podcast, String viewer) {
        if (podcast == null) {
            return null;
        }
        Map<String, Object> node = withType("Podcast", StubServer.map("id", String.valueOf(podcast.id), "title", podcast.title,
                "description", podcast.description, "rssUrl", podcast.feedUrl(), "imageUrl", podcast.imageUrl(),
                "language", podcast.language, "url", server.url() + "/podcasts/" + podcast.id, "applePodcastsId", String.valueOf(podcast.id),
                "author", StubServer.map("name", podcast.author), "categories", List.of(StubServer.map("title", podcast.genre))));
        entityFields(node, "PODCAST", podcast.id, viewer);
        node.put("credits", (Function<Map<String, Object>, Object>) args -> page(creditNodes(podcast.id, null, args, viewer), args));
        node.put("lists", (Function<Map<String, Object>, Object>) args -> {
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> list : lists) {
                if (((List<?>) list.get("podcastIds")).contains(podcast.id)) {
                    found.add(listNode(list, viewer));
                }
            }
            return page(found, args);
        });
        node.put("episodes", (Function<Map<String, Object>, Object>) args -> {
            List<Object> found = new ArrayList<>();
            for (Catalog.Episode episode : podcast.episodes) {
                found.add(episodeNode(episode, viewer));
            }
            return page(found, args);
        });
        return node;
    }

    private Map<String, Object> episodeNode(Catalog.Episode episode, String viewer) {
        if (episode == null) {
            return null;
        }
        Map<String, Object> node = withType("Episode", StubServer.map("id", String.valueOf(episode.id), "guid", episode.guid,
                "title", episode.title, "description", episode.description, "airDate", date(episode.published),
                "imageUrl", episode.podcast.imageUrl(), "audioUrl", episode.mediaUrl(), "fileSize", episode.mediaLength(),
                "length", episode.durationSeconds, "url", server.url() + "/episodes/" + episode.id, "listened", viewer != null && listened.contains(viewer + ":" + episode.id),
                "transcripts", new ArrayList<>()));
        if (episode.transcript != null) {
            ((List<Object>) node.get("transcripts")).add(StubServer.map("url", episode.transcriptUrl(), "generatedDate", date(episode.published), "transcriptType", "text/plain"));
        }
        if (transcripts.containsKey(episode.id)) {
            ((List<Object>) node.get("transcripts")).add(StubServer.map("url", server.url() + "/podchaser/transcripts/" + episode.id + ".json",
                    "generatedDate", date(episode.published), "transcriptType", "raw_JSON"));
        }
        entityFields(node, "EPISODE", episode.id, viewer);
        node.put("podcast", (Function<Map<String, Object>, Object>) args -> podcastNode(episode.podcast, viewer));
        node.put("credits", (Function<Map<String, Object>, Object>) args -> page(creditNodes(episode.podcast.id, episode.id, args, viewer), args));
        node.put("lists", (Function<Map<String, Object>, Object>) args -> {
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> list : lists) {
                if (((List<?>) list.get("episodeIds")).contains(episode.id)) {
                    found.add(listNode(list, viewer));
                }
            }
            return page(found, args);
        });
        return node;
    }

    /** Reviews, the viewer's own review and rating, and the counts, shared by podcasts and episodes. */
    private void entityFields(Map<String, Object> node, String type, long id, String viewer) {
        List<Object> found = new ArrayList<>();
        int sum = 0;
        int count = 0;
        for (Map<String, Object> review : reviews) {
            if (review.get("entityType").equals(type) && review.get("entityId").equals(id)) {
                found.add(reviewNode(review, viewer));
                if (review.get("user").equals(viewer)) {
                    node.put("userReview", reviewNode(review, viewer));
                }
            }
        }
        for (Map<String, Object> rating : ratings) {
            if (rating.get("entityType").equals(type) && rating.get("entityId").equals(id)) {
                sum += (Integer) rating.get("rating");
                count++;
                if (rating.get("user").equals(viewer)) {
                    node.put("userRating", withType("Rating", rating));
                }
            }
        }
        node.putIfAbsent("userReview", null);
        node.putIfAbsent("userRating", null);
        node.put("reviewCount", found.size());
        node.put("ratingCount", count);
        node.put("ratingAverage", count == 0 ? null : (double) sum / count);
        node.put("reviews", (Function<Map<String, Object>, Object>) args -> page(found, args));
    }

    private List<Object> creditNodes(long podcastId, Long episodeId, Map<String, Object> args, String viewer) {
        Object roles = ((Map<?, ?>) args.getOrDefault("filters", Map.of())).get("role");
        Map<String, Object> found = new LinkedHashMap<>();
        for (Map<String, Object> credit : credits) {
            if (credit.get("podcastId").equals(podcastId) && (episodeId == null || episodeId.equals(credit.get("episodeId")))
                    && (roles == null || ((List<?>) roles).contains(String.valueOf(credit.get("role")).toLowerCase(Locale.ROOT)))) {
                // A podcast lists each creator and role once; its episode credits show in episodeCount.
                found.putIfAbsent(episodeId == null ? credit.get("creator") + "/" + credit.get("role") : (String) credit.get("id"), creditNode(credit, viewer));
            }
        }
        return new ArrayList<>(found.values());
    }

    private Map<String, Object> creditNode(Map<String, Object> credit, String viewer) {
        long episodeCount = credits.stream().filter(c -> c.get("creator").equals(credit.get("creator"))
                && c.get("podcastId").equals(credit.get("podcastId")) && c.get("episodeId") != null).count();
        Map<String, Object> node = withType("Credit", StubServer.map("id", credit.get("id"), "role", StubServer.map("title", credit.get("role")),
                "characters", credit.get("characters"), "episodeCount", episodeCount));
        node.put("creator", (Function<Map<String, Object>, Object>) args -> creatorNode(creators.get(credit.get("creator")), viewer));
        node.put("episodeCredits", (Function<Map<String, Object>, Object>) args -> {
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> other : credits) {
                if (other.get("creator").equals(credit.get("creator")) && other.get("podcastId").equals(credit.get("podcastId"))
                        && other.get("episodeId") != null) {
                    found.add(creditNode(other, viewer));
                }
            }
            return page(found, args);
        });
        node.put("podcast", (Function<Map<String, Object>, Object>) args -> podcastNode(server.catalog.podcast(String.valueOf(credit.get("podcastId"))), viewer));
        node.put("episode", (Function<Map<String, Object>, Object>) args ->
                credit.get("episodeId") == null ? null : episodeNode(server.catalog.episode(String.valueOf(credit.get("episodeId"))), viewer));
        return node;
    }

    private Map<String, Object> creatorNode(Map<String, Object> creator, String viewer) {
        if (creator == null) {
            return null;
        }
        Map<String, Object> node = withType("Creator", creator);
        node.put("credits", (Function<Map<String, Object>, Object>) args -> {
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> credit : credits) {
                if (credit.get("creator").equals(creator.get("pcid"))) {
                    found.add(creditNode(credit, viewer));
                }
            }
            return page(found, args);
        });
        return node;
    }

    private Map<String, Object> reviewNode(Map<String, Object> review, String viewer) {
        Map<String, Object> node = withType("Review", StubServer.map("id", review.get("id"), "content", review.get("content"),
                "reviewedAt", review.get("reviewedAt"), "modifiedDate", review.get("reviewedAt")));
        node.put("user", (Function<Map<String, Object>, Object>) args -> userNode((String) review.get("user"), viewer));
        Object rating = null;
        for (Map<String, Object> candidate : ratings) {
            if (candidate.get("user").equals(review.get("user")) && candidate.get("entityType").equals(review.get("entityType"))
                    && candidate.get("entityId").equals(review.get("entityId"))) {
                rating = withType("Rating", candidate);
            }
        }
        node.put("rating", rating);
        return node;
    }

    private Map<String, Object> userNode(String account, String viewer) {
        if (account == null) {
            return null;
        }
        Map<String, Object> node = withType("User", user(account));
        node.put("url", server.url() + "/users/" + account);
        node.put("ratings", (Function<Map<String, Object>, Object>) args -> page(new ArrayList<>(ratings.stream().filter(r -> r.get("user").equals(account)).toList()), args));
        node.put("reviews", (Function<Map<String, Object>, Object>) args -> page(new ArrayList<>(reviews.stream().filter(r -> r.get("user").equals(account)).toList()), args));
        node.put("lists", (Function<Map<String, Object>, Object>) args -> {
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> list : lists) {
                if (list.get("user").equals(account)) {
                    found.add(listNode(list, viewer));
                }
            }
            return page(found, args);
        });
        return node;
    }

    private Map<String, Object> listNode(Map<String, Object> list, String viewer) {
        Map<String, Object> node = withType("List", StubServer.map("id", list.get("id"), "title", list.get("title"),
                "description", list.get("description"), "updatedAt", list.get("updatedAt"), "likeCount", 0,
                "itemCount", ((List<?>) list.get("podcastIds")).size() + ((List<?>) list.get("episodeIds")).size()));
        node.put("user", (Function<Map<String, Object>, Object>) args -> userNode((String) list.get("user"), viewer));
        node.put("owners", (Function<Map<String, Object>, Object>) args -> page(List.of(userNode((String) list.get("user"), viewer)), args));
        node.put("items", (Function<Map<String, Object>, Object>) args -> {
            List<Object> found = new ArrayList<>();
            for (Object id : (List<?>) list.get("podcastIds")) {
                found.add(StubServer.map("description", "", "item", podcastNode(server.catalog.podcast(String.valueOf(id)), viewer)));
            }
            for (Object id : (List<?>) list.get("episodeIds")) {
                found.add(StubServer.map("description", "", "item", episodeNode(server.catalog.episode(String.valueOf(id)), viewer)));
            }
            return page(found, args);
        });
        return node;
    }

    private static Map<String, Object> withType(String type, Map<String, Object> fields) {
        Map<String, Object> node = new LinkedHashMap<>(fields);
        node.put("__typename", type);
        return node;
    }

    /** A PAGE-style connection: first (default 10), page (from 0), sort direction DESCENDING reverses. */
    private static Map<String, Object> page(List<Object> items, Map<String, Object> args) {
        List<Object> ordered = new ArrayList<>(items);
        Object sort = args.get("sort");
        if (sort instanceof Map && "DESCENDING".equals(((Map<?, ?>) sort).get("direction"))) {
            Collections.reverse(ordered);
        }
        int first = args.get("first") instanceof Number ? ((Number) args.get("first")).intValue() : 10;
        int page = args.get("page") instanceof Number ? ((Number) args.get("page")).intValue() : 0;
        int from = Math.min(ordered.size(), page * first);
        int to = Math.min(ordered.size(), from + first);
        int lastPage = Math.max(0, (ordered.size() + first - 1) / first - 1);
        return StubServer.map("paginatorInfo", StubServer.map("count", to - from, "currentPage", page, "firstItem", to > from ? from + 1 : null,
                "hasMorePages", page < lastPage, "lastItem", to > from ? to : null, "lastPage", lastPage, "perPage", first,
                "total", ordered.size()), "data", ordered.subList(from, to));
    }

    private static String date(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    /** Keeps the selected fields; fields held as functions get the field's arguments; "... on T" applies when the node is a T (or T is Error and the node an error). */
    @SuppressWarnings("unchecked")
    private static Object project(Object value, List<Sel> selections) {
        if (value == null || selections == null) {
            return value;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                out.add(project(item, selections));
            }
            return out;
        }
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> node = (Map<String, Object>) value;
        Map<String, Object> out = new LinkedHashMap<>();
        String type = String.valueOf(node.get("__typename"));
        for (Sel sel : selections) {
            if (sel.on != null) {
                if (sel.on.equals(type) || (sel.on.equals("Error") && type.endsWith("Error"))) {
                    out.putAll((Map<String, Object>) project(node, sel.sub));
                }
                continue;
            }
            Object field = node.get(sel.name);
            if (field instanceof Function) {
                field = ((Function<Map<String, Object>, Object>) field).apply(sel.args);
            }
            out.put(sel.key(), project(field, sel.sub));
        }
        return out;
    }

    // ---- a small GraphQL reader: selections, arguments, inline fragments ----

    static final class Sel {
        String name;
        String alias;
        String on;
        Map<String, Object> args = new LinkedHashMap<>();
        List<Sel> sub;

        String key() {
            return alias != null ? alias : name;
        }
    }

    static final class Parser {
        private final String text;
        private int pos;

        Parser(String text) {
            this.text = text;
        }

        /**
         * Skips an optional operation keyword and name, but not variable definitions in
         * parentheses, which fail with "Expected '{'". Named fragment spreads are not supported
         * either; only inline "... on Type" fragments are.
         */
        List<Sel> document() {
            skip();
            if (peek() != '{') {
                name();
                skip();
                if (peek() != '{') {
                    name();
                }
            }
            return selections();
        }

        private List<Sel> selections() {
            expect('{');
            List<Sel> list = new ArrayList<>();
            while (!peekIs('}')) {
                Sel sel = new Sel();
                if (text.startsWith("...", pos)) {
                    pos += 3;
                    name();
                    sel.on = name();
                    sel.sub = selections();
                } else {
                    sel.name = name();
                    if (peekIs(':')) {
                        pos++;
                        sel.alias = sel.name;
                        sel.name = name();
                    }
                    if (peekIs('(')) {
                        pos++;
                        while (!peekIs(')')) {
                            String key = name();
                            expect(':');
                            sel.args.put(key, value());
                        }
                        pos++;
                    }
                    if (peekIs('{')) {
                        sel.sub = selections();
                    }
                }
                list.add(sel);
            }
            pos++;
            return list;
        }

        private Object value() {
            skip();
            char c = peek();
            if (c == '"') {
                StringBuilder out = new StringBuilder();
                pos++;
                while (text.charAt(pos) != '"') {
                    char next = text.charAt(pos++);
                    if (next == '\\') {
                        char escaped = text.charAt(pos++);
                        if (escaped == 'u') {
                            out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                            pos += 4;
                        } else {
                            out.append(escaped == 'n' ? '\n' : escaped == 't' ? '\t' : escaped == 'r' ? '\r' : escaped);
                        }
                    } else {
                        out.append(next);
                    }
                }
                pos++;
                return out.toString();
            }
            if (c == '[') {
                pos++;
                List<Object> list = new ArrayList<>();
                while (!peekIs(']')) {
                    list.add(value());
                }
                pos++;
                return list;
            }
            if (c == '{') {
                pos++;
                Map<String, Object> object = new LinkedHashMap<>();
                while (!peekIs('}')) {
                    String key = name();
                    expect(':');
                    object.put(key, value());
                }
                pos++;
                return object;
            }
            // An integer literal becomes a Long, and any other numeric text, such as 4.5 or 1e3,
            // becomes a Double.
            if (c == '-' || Character.isDigit(c)) {
                int start = pos++;
                while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || ".eE+-".indexOf(text.charAt(pos)) >= 0)) {
                    pos++;
                }
                String number = text.substring(start, pos);
                return number.matches("-?\\d+") ? (Object) Long.parseLong(number) : (Object) Double.parseDouble(number);
            }
            String word = name();
            return word.equals("true") ? Boolean.TRUE : word.equals("false") ? Boolean.FALSE : word.equals("null") ? null : word;
        }

        private String name() {
            skip();
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
                pos++;
            }
            if (start == pos) {
                throw new IllegalArgumentException("Syntax error at " + pos + " in query");
            }
            return text.substring(start, pos);
        }

        private void expect(char c) {
            if (!peekIs(c)) {
                throw new IllegalArgumentException("Expected '" + c + "' at " + pos + " in query");
            }
            pos++;
        }

        private boolean peekIs(char c) {
            skip();
            return peek() == c;
        }

        private char peek() {
            if (pos >= text.length()) {
                throw new IllegalArgumentException("Unexpected end of query");
            }
            return text.charAt(pos);
        }

        private void skip() {
            while (pos < text.length() && (Character.isWhitespace(text.charAt(pos)) || text.charAt(pos) == ','
                    || text.charAt(pos) == '#')) {
                if (text.charAt(pos) == '#') {
                    while (pos < text.length() && text.charAt(pos) != '\n') {
                        pos++;
                    }
                } else {
                    pos++;
                }
            }
        }
    }
}
