package unnamed;

import android.net.Uri;

/**
 * Reads the share token from a Play install referrer, which carries the query of the shared link
 * (the token is its "s" parameter, see PodcastTelemetry.createShareLink).
 */
public final class ReferrerTokenParser {

    /**
     * Null when the referrer has no token; IllegalArgumentException when the token is malformed.
     */
    public static String parse(String referrer) {
        String token = Uri.parse("?" + referrer).getQueryParameter("s");
        if (token == null) {
            return null;
        }
        if (!TelemetryEvents.isValidId(token)) {
            throw new IllegalArgumentException("Malformed referrer token");
        }
        return token;
    }
}
