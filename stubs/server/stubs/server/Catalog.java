// Part of the stand-in server: podcasts and episodes a test registers, served as RSS feeds, audio, artwork, iTunes- and PodcastIndex-style search and lookup, and the featured list.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public final class Catalog {
    private final StubServer server;
    private final List<Podcast> podcasts = new CopyOnWriteArrayList<>();
    private final Map<String, String> podcastIndexSecrets = new LinkedHashMap<>();
    private String featuredApiKey;
    private long nextId = 1000;

    Catalog(StubServer server) {
        this.server = server;
    }

    public static final class Podcast {
        public final long id;
        public final String guid;
        public String title;
        public String author;
        public String description = "";
        public String language = "en";
        public String genre = "Technology";
        public String explicit = "Clean";
        public String fundingUrl;
        public String fundingMessage;
        /** With a password set, the feed is served only with HTTP Basic "feedUser:feedPassword". */
        public String feedUser;
        public String feedPassword;
        /** Country codes this podcast is featured in; "*" for every country. */
        public final List<String> featuredIn = new ArrayList<>();
        public final List<Recipient> value = new ArrayList<>();
        /** False: the value block is known to PodcastIndex only, not written in the feed. */
        public boolean valueInFeed = true;
        public final List<Episode> episodes = new CopyOnWriteArrayList<>();
        String baseUrl;

        Podcast(long id, String title, String author) {
            this.id = id;
            this.guid = "guid-" + id;
            this.title = title;
            this.author = author;
        }

        public String feedUrl() {
            return baseUrl + "/feeds/" + id + ".xml";
        }

        public String imageUrl() {
            return baseUrl + "/images/" + id + ".png";
        }

        public Episode addEpisode(String title, int durationSeconds) {
            Episode episode = new Episode(this, id * 1000 + episodes.size() + 1, title, durationSeconds);
            episodes.add(episode);
            return episode;
        }

        public Podcast addValueRecipient(String name, String address, int split) {
            value.add(new Recipient(name, address, split));
            return this;
        }
    }

    public static final class Episode {
        public final Podcast podcast;
        public final long id;
        public final String guid;
        public String title;
        public String description = "";
        public final int durationSeconds;
        public Date published = new Date();
        /** Transcript text (one cue a line) served at transcriptUrl(); null for none. */
        public String transcript;
        /** podcast:chapters JSON served at chaptersUrl(); null for none. */
        public String chapters;
        /** podcast:valueTimeSplit entries of the item's own value block. */
        public final List<TimeSplit> timeSplits = new ArrayList<>();

        Episode(Podcast podcast, long id, String title, int durationSeconds) {
            this.podcast = podcast;
            this.id = id;
            this.guid = "episode-" + id;
            this.title = title;
            this.durationSeconds = durationSeconds;
        }

        public String mediaUrl() {
            return podcast.baseUrl + "/media/" + id + ".wav";
        }

        public String transcriptUrl() {
            return podcast.baseUrl + "/transcripts/" + id + ".txt";
        }

        public String chaptersUrl() {
            return podcast.baseUrl + "/chapters/" + id + ".json";
        }

        public int mediaLength() {
            return 44 + durationSeconds * Catalog.SAMPLE_RATE;
        }

        /** A span of the episode during which remotePercentage of the value goes to the named recipient. */
        public Episode addTimeSplit(int startSeconds, int durationSeconds, int remotePercentage, String name, String address) {
            timeSplits.add(new TimeSplit(startSeconds, durationSeconds, remotePercentage, new Recipient(name, address, 100)));
            return this;
        }
    }

    public static final class TimeSplit {
        public final int startSeconds;
        public final int durationSeconds;
        public final int remotePercentage;
        public final Recipient recipient;

        TimeSplit(int startSeconds, int durationSeconds, int remotePercentage, Recipient recipient) {
            this.startSeconds = startSeconds;
            this.durationSeconds = durationSeconds;
            this.remotePercentage = remotePercentage;
            this.recipient = recipient;
        }
    }

    public static final class Recipient {
        public final String name;
        public final String address;
        public final int split;

        Recipient(String name, String address, int split) {
            this.name = name;
            this.address = address;
            this.split = split;
        }
    }

    static final int SAMPLE_RATE = 8000;

    public synchronized Podcast addPodcast(String title, String author) {
        Podcast podcast = new Podcast(nextId++, title, author);
        podcast.baseUrl = server.url();
        podcasts.add(podcast);
        return podcast;
    }

    public List<Podcast> podcasts() {
        return new ArrayList<>(podcasts);
    }

    /** With a key set, PodcastIndex calls carrying it must be signed with this secret. */
    public void podcastIndexCredentials(String key, String secret) {
        podcastIndexSecrets.put(key, secret);
    }

    /** With a key set, the featured list is served only to "Authorization: Bearer KEY". */
    public void featuredApiKey(String key) {
        featuredApiKey = key;
    }

    Podcast podcast(String idOrUrlOrGuid) {
        for (Podcast podcast : podcasts) {
            if (String.valueOf(podcast.id).equals(idOrUrlOrGuid) || podcast.guid.equals(idOrUrlOrGuid) || podcast.feedUrl().equals(idOrUrlOrGuid)) {
                return podcast;
            }
        }
        return null;
    }

    Episode episode(String idOrGuidOrUrl) {
        for (Podcast podcast : podcasts) {
            for (Episode episode : podcast.episodes) {
                if (String.valueOf(episode.id).equals(idOrGuidOrUrl) || episode.guid.equals(idOrGuidOrUrl) || episode.mediaUrl().equals(idOrGuidOrUrl)) {
                    return episode;
                }
            }
        }
        return null;
    }

    /** Podcasts whose title or author holds every word of the term, case-insensitive. */
    List<Podcast> search(String term) {
        List<Podcast> found = new ArrayList<>();
        String[] words = term == null ? new String[0] : term.toLowerCase(Locale.ROOT).trim().split("\\s+");
        for (Podcast podcast : podcasts) {
            String text = (podcast.title + " " + podcast.author).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(podcast);
            }
        }
        return found;
    }

    boolean handle(HttpExchange exchange, String path) throws Exception {
        Map<String, String> query = StubServer.query(exchange);
        if (path.matches("/feeds/\\d+\\.xml")) {
            Podcast podcast = podcast(path.replaceAll("\\D", ""));
            if (podcast == null) {
                StubServer.send(exchange, 404, "text/plain", "no such feed".getBytes(StandardCharsets.UTF_8));
            } else if (podcast.feedPassword != null && !("Basic " + Base64.getEncoder().encodeToString((podcast.feedUser + ":"
                    + podcast.feedPassword).getBytes(StandardCharsets.UTF_8))).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"feed\"");
                StubServer.send(exchange, 401, "text/plain", "login required".getBytes(StandardCharsets.UTF_8));
            } else {
                StubServer.send(exchange, 200, "application/rss+xml; charset=utf-8", rss(podcast).getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.matches("/media/\\d+\\.wav")) {
            media(exchange, episode(path.replaceAll("\\D", "")));
        } else if (path.matches("/transcripts/\\d+\\.txt")) {
            Episode episode = episode(path.replaceAll("\\D", ""));
            byte[] text = episode == null || episode.transcript == null ? null : episode.transcript.getBytes(StandardCharsets.UTF_8);
            StubServer.send(exchange, text == null ? 404 : 200, "text/plain; charset=utf-8", text);
        } else if (path.matches("/chapters/\\d+\\.json")) {
            Episode episode = episode(path.replaceAll("\\D", ""));
            byte[] json = episode == null || episode.chapters == null ? null : episode.chapters.getBytes(StandardCharsets.UTF_8);
            StubServer.send(exchange, json == null ? 404 : 200, "application/json+chapters", json);
        } else if (path.matches("/images/\\d+\\.png")) {
            StubServer.send(exchange, 200, "image/png", image(Long.parseLong(path.replaceAll("\\D", "")), 64, 64));
        } else if (path.equals("/search")) {
            List<Object> results = new ArrayList<>();
            // As in the iTunes Search API, limit defaults to 50. Nothing caps it here, whereas the
            // iTunes API accepts at most 200.
            int limit = Integer.parseInt(query.getOrDefault("limit", "50"));
            for (Podcast podcast : search(query.get("term"))) {
                if (results.size() < limit) {
                    results.add(itunes(podcast));
                }
            }
            StubServer.json(exchange, 200, StubServer.map("resultCount", results.size(), "results", results));
        } else if (path.equals("/lookup")) {
            List<Object> results = new ArrayList<>();
            // Each comma-separated id may also be a podcast guid or feed URL here, because
            // podcast(...) matches all three. The iTunes lookup API's id parameter takes numeric
            // iTunes ids only.
            for (String id : query.getOrDefault("id", "").split(",")) {
                Podcast podcast = podcast(id);
                if (podcast != null) {
                    results.add(itunes(podcast));
                }
            }
            StubServer.json(exchange, 200, StubServer.map("resultCount", results.size(), "results", results));
        } else if (path.startsWith("/api/1.0/")) {
            podcastIndex(exchange, path.substring("/api/1.0".length()), query);
        } else if (path.equals("/gcf_featured") || path.equals("/featured")) {
            if (featuredApiKey != null && !featuredApiKey.equals(StubServer.bearer(exchange))) {
                StubServer.json(exchange, 401, StubServer.map("error", "bad api key"));
                return true;
            }
            String country = query.getOrDefault("country", "US").toUpperCase(Locale.ROOT);
            List<Object> featured = new ArrayList<>();
            for (Podcast podcast : podcasts) {
                if (podcast.featuredIn.contains(country) || podcast.featuredIn.contains("*")) {
                    featured.add(featured(podcast));
                }
            }
            StubServer.json(exchange, 200, StubServer.map("country", country, "results", featured));
        } else {
            return false;
        }
        return true;
    }

    private void podcastIndex(HttpExchange exchange, String path, Map<String, String> query) throws Exception {
        String key = exchange.getRequestHeaders().getFirst("X-Auth-Key");
        String date = exchange.getRequestHeaders().getFirst("X-Auth-Date");
        // This stub checks the signature only for a key registered through
        // podcastIndexCredentials. A request with no X-Auth-Key, or with an unknown one, is served
        // anyway, whereas the PodcastIndex API refuses calls that lack valid credentials.
        if (key != null && podcastIndexSecrets.containsKey(key)) {
            String expected = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1")
                    .digest((key + podcastIndexSecrets.get(key) + date).getBytes(StandardCharsets.UTF_8)));
            if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                StubServer.json(exchange, 401, StubServer.map("status", "false", "description", "Authorization failed"));
                return;
            }
        }
        if (path.equals("/search/byterm")) {
            List<Object> feeds = new ArrayList<>();
            for (Podcast podcast : search(query.get("q"))) {
                feeds.add(podcastIndexFeed(podcast));
            }
            StubServer.json(exchange, 200, StubServer.map("status", "true", "feeds", feeds, "count", feeds.size(),
                    "found", feeds.size(), "query", query.get("q"), "description", "Found matching feeds"));
        } else if (path.equals("/podcasts/byguid") || path.equals("/podcasts/byfeedurl") || path.equals("/podcasts/byfeedid")) {
            // All three paths read guid, then url, then id, whichever is present first. So byguid
            // also answers to an id and byfeedid to a URL, while in the PodcastIndex API each path
            // takes only its own parameter.
            Podcast podcast = podcast(query.getOrDefault("guid", query.getOrDefault("url", query.get("id"))));
            if (podcast == null) {
                StubServer.json(exchange, 404, StubServer.map("status", "false", "description", "Feed not found"));
            } else {
                StubServer.json(exchange, 200, StubServer.map("status", "true", "feed", podcastIndexFeed(podcast)));
            }
        } else if (path.equals("/podcasts/batch/byguid")) {
            JsonElement body = StubServer.jsonBody(exchange);
            List<Object> feeds = new ArrayList<>();
            if (body instanceof JsonArray) {
                for (JsonElement guid : body.getAsJsonArray()) {
                    Podcast podcast = podcast(guid.getAsString());
                    if (podcast != null) {
                        feeds.add(podcastIndexFeed(podcast));
                    }
                }
            }
            StubServer.json(exchange, 200, StubServer.map("status", "true", "found", feeds.size(), "feeds", feeds));
        } else if (path.equals("/value/byfeedurl") || path.equals("/value/byfeedid")) {
            Podcast podcast = podcast(query.getOrDefault("url", query.get("id")));
            if (podcast == null || podcast.value.isEmpty()) {
                StubServer.json(exchange, 404, StubServer.map("status", "false", "description", "No value block for this feed"));
            } else {
                StubServer.json(exchange, 200, StubServer.map("status", "true", "query", StubServer.map("url", podcast.feedUrl()),
                        "value", value(podcast)));
            }
        } else {
            StubServer.json(exchange, 404, StubServer.map("status", "false", "description", "Unknown endpoint " + path));
        }
    }

    private Map<String, Object> itunes(Podcast podcast) {
        return StubServer.map("wrapperType", "track", "kind", "podcast", "collectionId", podcast.id, "trackId", podcast.id,
                "artistName", podcast.author, "collectionName", podcast.title, "trackName", podcast.title,
                "feedUrl", podcast.feedUrl(), "artworkUrl30", podcast.imageUrl(), "artworkUrl60", podcast.imageUrl(),
                "artworkUrl100", podcast.imageUrl(), "artworkUrl600", podcast.imageUrl(),
                "releaseDate", iso(latest(podcast)), "country", "USA", "primaryGenreName", podcast.genre,
                "contentAdvisoryRating", podcast.explicit, "trackCount", podcast.episodes.size(), "genres", List.of(podcast.genre, "Podcasts"));
    }

    private Map<String, Object> podcastIndexFeed(Podcast podcast) {
        Map<String, Object> feed = StubServer.map("id", podcast.id, "podcastGuid", podcast.guid, "title", podcast.title,
                "url", podcast.feedUrl(), "originalUrl", podcast.feedUrl(), "link", server.url(), "description", podcast.description,
                "author", podcast.author, "ownerName", podcast.author, "image", podcast.imageUrl(), "artwork", podcast.imageUrl(),
                "lastUpdateTime", latest(podcast).getTime() / 1000, "itunesId", podcast.id, "itunesType", "episodic",
                "language", podcast.language, "explicit", !"Clean".equals(podcast.explicit), "episodeCount", podcast.episodes.size(),
                "categories", StubServer.map("1", podcast.genre));
        if (!podcast.value.isEmpty()) {
            feed.put("value", value(podcast));
        }
        if (podcast.fundingUrl != null) {
            feed.put("funding", StubServer.map("url", podcast.fundingUrl, "message", podcast.fundingMessage));
        }
        return feed;
    }

    private Map<String, Object> value(Podcast podcast) {
        List<Object> destinations = new ArrayList<>();
        for (Recipient recipient : podcast.value) {
            destinations.add(StubServer.map("name", recipient.name, "type", recipient.address.contains("@") ? "lnaddress" : "node",
                    "address", recipient.address, "split", recipient.split, "fee", false));
        }
        return StubServer.map("model", StubServer.map("type", "lightning", "method", "keysend", "suggested", "0.00000005000"),
                "destinations", destinations);
    }

    /** An iTunes-style entry with the "media" list of its episodes' URLs. */
    private Map<String, Object> featured(Podcast podcast) {
        List<Object> media = new ArrayList<>();
        for (Episode episode : podcast.episodes) {
            media.add(episode.mediaUrl());
        }
        Map<String, Object> entry = itunes(podcast);
        entry.put("media", media);
        entry.put("language", podcast.language);
        return entry;
    }

    String rss(Podcast podcast) {
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\" "
                + "xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\" xmlns:podcast=\"https://podcastindex.org/namespace/1.0\">\n<channel>\n");
        tag(xml, "title", podcast.title);
        tag(xml, "link", server.url());
        tag(xml, "description", podcast.description);
        tag(xml, "language", podcast.language);
        tag(xml, "itunes:author", podcast.author);
        tag(xml, "podcast:guid", podcast.guid);
        xml.append("<itunes:image href=\"").append(escape(podcast.imageUrl())).append("\"/>\n");
        xml.append("<image><url>").append(escape(podcast.imageUrl())).append("</url></image>\n");
        xml.append("<itunes:category text=\"").append(escape(podcast.genre)).append("\"/>\n");
        if (podcast.fundingUrl != null) {
            xml.append("<podcast:funding url=\"").append(escape(podcast.fundingUrl)).append("\">")
                    .append(escape(podcast.fundingMessage)).append("</podcast:funding>\n");
        }
        if (!podcast.value.isEmpty() && podcast.valueInFeed) {
            xml.append("<podcast:value type=\"lightning\" method=\"keysend\" suggested=\"0.00000005000\">\n");
            recipients(xml, podcast.value);
            xml.append("</podcast:value>\n");
        }
        for (Episode episode : podcast.episodes) {
            xml.append("<item>\n");
            tag(xml, "title", episode.title);
            tag(xml, "description", episode.description);
            xml.append("<guid isPermaLink=\"false\">").append(escape(episode.guid)).append("</guid>\n");
            tag(xml, "pubDate", rfc822.format(episode.published));
            xml.append("<enclosure url=\"").append(escape(episode.mediaUrl())).append("\" length=\"").append(episode.mediaLength())
                    .append("\" type=\"audio/wav\"/>\n");
            tag(xml, "itunes:duration", String.valueOf(episode.durationSeconds));
            if (episode.transcript != null) {
                xml.append("<podcast:transcript url=\"").append(escape(episode.transcriptUrl())).append("\" type=\"")
                        .append(episode.transcript.startsWith("{") ? "application/json" : "text/plain").append("\"/>\n");
            }
            if (episode.chapters != null) {
                xml.append("<podcast:chapters url=\"").append(escape(episode.chaptersUrl())).append("\" type=\"application/json+chapters\"/>\n");
            }
            if (!episode.timeSplits.isEmpty()) {
                xml.append("<podcast:value type=\"lightning\" method=\"keysend\" suggested=\"0.00000005000\">\n");
                recipients(xml, podcast.value);
                for (TimeSplit split : episode.timeSplits) {
                    xml.append("<podcast:valueTimeSplit startTime=\"").append(split.startSeconds).append("\" duration=\"")
                            .append(split.durationSeconds).append("\" remotePercentage=\"").append(split.remotePercentage).append("\">\n");
                    recipients(xml, List.of(split.recipient));
                    xml.append("</podcast:valueTimeSplit>\n");
                }
                xml.append("</podcast:value>\n");
            }
            xml.append("</item>\n");
        }
        return xml.append("</channel>\n</rss>\n").toString();
    }

    private static void recipients(StringBuilder xml, List<Recipient> recipients) {
        for (Recipient recipient : recipients) {
            xml.append("<podcast:valueRecipient name=\"").append(escape(recipient.name)).append("\" type=\"")
                    .append(recipient.address.contains("@") ? "lnaddress" : "node").append("\" address=\"")
                    .append(escape(recipient.address)).append("\" split=\"").append(recipient.split).append("\"/>\n");
        }
    }

    private static StringBuilder tag(StringBuilder xml, String name, String text) {
        return xml.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append(">\n");
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Date latest(Podcast podcast) {
        Date latest = new Date(0);
        for (Episode episode : podcast.episodes) {
            if (episode.published.after(latest)) {
                latest = episode.published;
            }
        }
        return latest;
    }

    static String iso(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** 8 kHz 8-bit mono WAV of a 440 Hz tone, the episode's length; honours one "bytes=a-b" range. */
    private static void media(HttpExchange exchange, Episode episode) throws IOException {
        if (episode == null) {
            StubServer.send(exchange, 404, "text/plain", null);
            return;
        }
        int length = episode.mediaLength();
        int start = 0;
        int end = length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.startsWith("bytes=");
        if (partial) {
            String[] bounds = range.substring(6).split(",")[0].split("-", -1);
            if (bounds[0].isEmpty()) {
                start = Math.max(0, length - Integer.parseInt(bounds[1]));
            } else {
                start = Integer.parseInt(bounds[0]);
                if (!bounds[1].isEmpty()) {
                    end = Math.min(end, Integer.parseInt(bounds[1]));
                }
            }
            if (start >= length || start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                StubServer.send(exchange, 416, null, null);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        byte[] bytes = new byte[end - start + 1];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = wavByte(start + i, length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        StubServer.send(exchange, partial ? 206 : 200, "audio/wav", bytes);
    }

    private static byte wavByte(int position, int length) {
        if (position >= 44) {
            return (byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * (position - 44) / SAMPLE_RATE));
        }
        byte[] header = new byte[44];
        put(header, 0, "RIFF");
        putInt(header, 4, length - 8);
        put(header, 8, "WAVEfmt ");
        putInt(header, 16, 16);
        header[20] = 1;
        header[22] = 1;
        putInt(header, 24, SAMPLE_RATE);
        putInt(header, 28, SAMPLE_RATE);
        header[32] = 1;
        header[34] = 8;
        put(header, 36, "data");
        putInt(header, 40, length - 44);
        return header[position];
    }

    private static void put(byte[] target, int offset, String ascii) {
        System.arraycopy(ascii.getBytes(StandardCharsets.US_ASCII), 0, target, offset, ascii.length());
    }

    private static void putInt(byte[] target, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            target[offset + i] = (byte) (value >> (8 * i));
        }
    }

    /** A PNG of the given size in one colour taken from the id. */
    static byte[] image(long id, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((id * 0.137f) % 1f, 0.6f, 0.85f);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
