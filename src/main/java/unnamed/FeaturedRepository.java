/*
 * Loads the featured podcast list for a country, using per-country JSON files in cacheDir and an
 * HTTP endpoint authorised with a bearer key. A stale cache is handed to the consumer before the
 * network call. A non-US country with no results falls back to US. A successful response body is
 * written back to that country's cache file. When a cache exists, failures travel as the error
 * inside a FeaturedResult next to the cached list; otherwise they are thrown.
 */
package unnamed;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.dranerex.podcastguru.model.Podcast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class FeaturedRepository {
    public final OkHttpClient httpClient;
    public final Supplier<String> endpointSupplier;
    public final File cacheDir;

    public FeaturedRepository(OkHttpClient client, Supplier<String> endpointSupplier, File cacheDir) {
        this.httpClient = client;
        this.endpointSupplier = endpointSupplier;
        this.cacheDir = cacheDir;
    }

    public FeaturedResult loadFeatured(String country, String apiKey, Consumer<List<Podcast>> cachedConsumer) throws IOException {
        // For example, "gb" becomes "GB", while null, "USA" or "g1" all become "US".
        String requestedCountry = normalizeCountry(country);
        List<Podcast> cached = readCache(new File(cacheDir, requestedCountry + ".json"));
        // Only a cache file that was read but held an empty list falls back to US.json. A missing
        // or unreadable file yields null and skips the fallback.
        if (cached != null && cached.isEmpty() && !"US".equals(requestedCountry)) {
            cached = readCache(new File(cacheDir, "US.json"));
        }
        // A cache counts as usable only if at least one podcast has media. Only a usable cache
        // reaches the consumer early and can stand in for a failed fetch.
        boolean usableCache = cached != null && cached.stream().anyMatch(podcast -> !podcast.getMedia().isEmpty());
        if (usableCache) {
            cachedConsumer.accept(cached);
        }
        String endpoint = endpointSupplier.get();
        // HttpUrl.parse returns null for a malformed URL, so a missing endpoint and a malformed
        // endpoint are handled as one case.
        HttpUrl baseUrl = endpoint == null ? null : HttpUrl.parse(endpoint);
        if (baseUrl == null) {
            IOException error = new IOException("Featured API endpoint is not configured or is invalid");
            if (usableCache) {
                return new FeaturedResult(cached, error);
            }
            throw error;
        }
        try {
            FeaturedResult loaded = fetchFeatured(requestedCountry, apiKey, baseUrl);
            // The US result replaces the empty one. Its error wins if present; otherwise the first
            // fetch's error is kept.
            if (loaded.podcasts.isEmpty() && !"US".equals(requestedCountry)) {
                FeaturedResult fallback = fetchFeatured("US", apiKey, baseUrl);
                loaded = new FeaturedResult(fallback.podcasts, fallback.error != null ? fallback.error : loaded.error);
            }
            // Throwing here sends an empty or unplayable result into the catch below, where a
            // usable cache is returned instead.
            if (loaded.podcasts.isEmpty() || loaded.podcasts.stream().allMatch(podcast -> podcast.getMedia().isEmpty())) {
                throw new IOException("No Featured podcasts are available");
            }
            return loaded;
        } catch (IOException e) {
            if (usableCache) {
                return new FeaturedResult(cached, e);
            }
            throw e;
        }
    }

    public final FeaturedResult fetchFeatured(String country, String apiKey, HttpUrl baseUrl) throws IOException {
        // The country's cache is read before the request, so any failure below can fall back to
        // the last stored body.
        File cacheFile = new File(cacheDir, country + ".json");
        List<Podcast> cached = readCache(cacheFile);
        try {
            // A blank key fails before any network call. Like other failures, it is turned into a
            // cached result when a cache exists.
            if (apiKey == null || apiKey.trim().isEmpty()) {
                throw new IOException("Featured API key is not configured");
            }
            Request request = new Request.Builder()
                    .url(baseUrl.newBuilder().addQueryParameter("country", country).build())
                    .header("Authorization", "Bearer " + apiKey)
                    .header("Accept", "application/json")
                    .build();
            // Try-with-resources closes the response, and its body, on every path.
            try (Response response = FirebasePerfOkHttpClient.execute(httpClient.newCall(request))) {
                if (response.code() != 200) {
                    throw new IOException("Featured API returned HTTP " + response.code());
                }
                ResponseBody body = response.body();
                if (body == null) {
                    throw new IOException("Featured API returned no body");
                }
                String bodyText = body.string();
                List<Podcast> loaded = FeaturedParser.parse(bodyText);
                // An empty non-US list is accepted so the caller can fall back to US.
                if (("US".equals(country) || !loaded.isEmpty())
                        && loaded.stream().allMatch(podcast -> podcast.getMedia().isEmpty())) {
                    throw new IOException("Featured API returned no playable podcasts");
                }
                // The body is stored only after it has parsed and passed the check above.
                writeCache(cacheFile, bodyText);
                return new FeaturedResult(loaded, null);
            }
        } catch (IOException e) {
            if (cached != null) {
                return new FeaturedResult(cached, e);
            }
            throw e;
        }
    }

    /**
     * Returns null when the file cannot be read, which lets callers tell a missing cache apart
     * from one holding an empty list.
     */
    public final List<Podcast> readCache(File file) {
        try {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return FeaturedParser.parse(json);
        } catch (IOException e) {
            return null;
        }
    }

    public final void writeCache(File file, String json) {
        // The body is written to a .tmp sibling first and then moved over the target, so an
        // interrupted write leaves the old cache file in place. All IOExceptions are ignored, so a
        // cache write never fails a load.
        File tempFile = new File(cacheDir, file.getName() + ".tmp");
        try {
            Files.createDirectories(cacheDir.toPath());
            Files.write(tempFile.toPath(), json.getBytes(StandardCharsets.UTF_8));
            Files.move(tempFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ignored) {
        }
    }

    public static String normalizeCountry(String country) {
        // Accepts exactly two ASCII letters in either case and upper-cases them with Locale.ROOT
        // so the result does not depend on the device locale.
        return country != null && country.matches("[a-zA-Z]{2}") ? country.toUpperCase(Locale.ROOT) : "US";
    }

    /**
     * A podcast list paired with the error that forced it to come from cache, or with a null error
     * when the data is fresh.
     */
    public static final class FeaturedResult {
        public final List<Podcast> podcasts;
        public final IOException error;

        public FeaturedResult(List<Podcast> podcasts, IOException error) {
            this.podcasts = podcasts;
            this.error = error;
        }
    }
}
