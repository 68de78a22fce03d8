/*
 * Counts attempts per URL pattern for a fixed set of bug-report endpoints and derives retry
 * eligibility and backoff delay from those counts. A request is linked to the first key whose
 * pattern test on the request URL returns true. For a request that no key accepts, shouldRetry
 * returns false, its count reads as 0, and increment and reset do nothing. The counts live in one
 * static map shared by all callers.
 */
package ai.belmetor.library.networkv2.utils;

import ai.belmetor.library.networkv2.request.Constants;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.util.StringUtility;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import unnamed.MapsKt;
import unnamed.Pair;
import unnamed.Regex;
import kotlin.TuplesKt;

public final class RequestBackoffTracker {
    @NotNull
    public static final RequestBackoffTracker INSTANCE;
    @NotNull
    private static final Map requestCounts;

    private RequestBackoffTracker() {
    }

    public static final boolean shouldRetry(@NotNull Request request) {
        RequestBackoffTracker tracker = INSTANCE;
        // Retries are allowed while fewer than 6 attempts have been counted: counts 0 through 5
        // return true, and 6 or more return false.
        return tracker.isTracked(request) && tracker.getRequestCount(request) < 6;
    }

    // Exponential backoff: e^(attempts + 1)
    public static final long getBackoffDelay(@NotNull Request request) {
        // Example: count 0 gives e^1 ≈ 2.718, truncated to 2; count 2 gives e^3 ≈ 20.09, truncated
        // to 20. Untracked requests count as 0 and also get 2.
        return (long) Math.pow(Math.E, INSTANCE.getRequestCount(request) + 1);
    }

    public static final void incrementRequestCount(@NotNull Request request) {
        String key = INSTANCE.findMatchingUrlKey(request);
        if (key != null) {
            // The key always comes from the map's own key set, so getValue finds an entry. The
            // update is a read followed by a separate write to the shared map.
            int count = ((Number) MapsKt.getValue(requestCounts, key)).intValue() + 1;
            requestCounts.put(key, count);
        }
    }

    public static final void resetRequestCount(@NotNull Request request) {
        String key = INSTANCE.findMatchingUrlKey(request);
        if (key != null) {
            // Setting the count back to 0 restores the full retry budget and the shortest delay.
            requestCounts.put(key, 0);
        }
    }

    public final int getRequestCount(@NotNull Request request) {
        String key = this.findMatchingUrlKey(request);
        return key != null ? ((Number) MapsKt.getValue(requestCounts, key)).intValue() : 0;
    }

    public final boolean isTracked(@NotNull Request request) {
        return this.findMatchingUrlKey(request) != null;
    }

    public final String findMatchingUrlKey(@NotNull Request request) {
        String requestUrl = request.getRequestUrl();
        // When more than one pattern accepts the URL, the map's iteration order decides which key
        // wins. A new Regex is built for each key on every call.
        for (String key : (Set<String>) requestCounts.keySet()) {
            Regex pattern = new Regex(key);
            if (pattern.d(requestUrl)) {
                return key;
            }
        }
        return null;
    }

    static {
        RequestBackoffTracker tracker = new RequestBackoffTracker();
        INSTANCE = tracker;
        String baseUrl = Constants.BASE_URL;
        // Three patterns start at count 0: the plain /bugs URL, passed with null as the second
        // argument, and the state-log and attachment URLs, passed with ":bug_token".
        Pair[] urlCounts = new Pair[]{TuplesKt.to(StringUtility.getRegexFormatForUrl(baseUrl + "/bugs", (String) null), 0), TuplesKt.to(StringUtility.getRegexFormatForUrl(baseUrl + "/bugs/:bug_token/state_logs", ":bug_token"), 0), TuplesKt.to(StringUtility.getRegexFormatForUrl(baseUrl + "/bugs/:bug_token/attachments", ":bug_token"), 0)};
        requestCounts = MapsKt.k(urlCounts);
    }
}
