/*
 * Builds telemetry events as Gson objects carrying an event_type property plus typed fields,
 * validating each field first. The predicate helpers check length in code points, allowed
 * characters and surrogate pairing. require hands any failed check to FailureUtilsKt.fail before
 * the event is built.
 */
package unnamed;

import com.google.gson.JsonObject;

public abstract class TelemetryEvents {
    public static void require(boolean condition) {
        if (!condition) {
            FailureUtilsKt.fail("Invalid telemetry event fields");
        }
    }

    public static JsonObject createScreenViewEvent(String screen) {
        // Screen names are 1 to 128 code points of letters, digits, underscore, space, slash,
        // brackets, colon, dot and hyphen.
        require(isWellFormedWithin(screen, 128) && screen.matches("[A-Za-z0-9_ /\\[\\]:.\\-]+"));
        JsonObject object = createEvent("screen_view");
        object.addProperty("screen", screen);
        return object;
    }

    public static JsonObject createSearchEvent(String query) {
        require(isValidText(query));
        JsonObject object = createEvent("search");
        object.addProperty("query", query);
        return object;
    }

    public static JsonObject createSearchClickEvent(String query, String resultType, String resultId, int position) {
        // Position must lie in 1 through 1000 inclusive, and result_type must be a lowercase key
        // of at most 64 code points.
        require(isValidText(query)
                && isValidKey(resultType, 64)
                && isWellFormedWithin(resultId, 256)
                && position >= 1
                && position <= 1000);
        JsonObject object = createEvent("search_click");
        object.addProperty("query", query);
        object.addProperty("result_type", resultType);
        object.addProperty("result_id", resultId);
        object.addProperty("position", position);
        return object;
    }

    public static JsonObject createShareEvent(String token, String shareType,
                                              String contentType, String contentId) {
        require(isValidId(token)
                && isValidKey(shareType, 64));
        // The content pair is all-or-nothing: both null, or both valid. With contentType "article"
        // and contentId null, the second branch fails on the null id.
        require(contentType == null && contentId == null
                || isValidKey(contentType, 64) && isWellFormedWithin(contentId, 256));
        JsonObject object = createEvent("share");
        object.addProperty("token", token);
        object.addProperty("share_type", shareType);
        // Only contentType is tested, because the check above makes the two fields null together.
        if (contentType != null) {
            object.addProperty("content_type", contentType);
            object.addProperty("content_id", contentId);
        }
        return object;
    }

    public static JsonObject createShareTargetEvent(String token, String target) {
        require(isValidId(token) && isWellFormedWithin(target, 256));
        JsonObject object = createEvent("share_target");
        object.addProperty("token", token);
        object.addProperty("target", target);
        return object;
    }

    public static JsonObject createEvent(String eventType) {
        JsonObject object = new JsonObject();
        object.addProperty("event_type", eventType);
        return object;
    }

    public static JsonObject createEventTypeEvent(String eventType) {
        // Rejects reserved names, including those of this class's builders; matches compares the
        // whole string, so "search_results" is accepted while "search" is not.
        if (isValidKey(eventType, 64) && !eventType.matches("screen_view|page_view|identify|" +
                "search|search_click|share|share_target|install|install_click|landing")) {
            return createEvent(eventType);
        }
        FailureUtilsKt.fail("Invalid plain telemetry count");
        // Reached only if fail returns.
        return null;
    }

    public static boolean isValidKey(String key, int maxCodePoints) {
        return isWellFormedWithin(key, maxCodePoints)
                && key.matches("[a-z][a-z0-9_]*");
    }

    /**
     * Accepts 1 to 200 code points that contain no "://" and at least one non-whitespace
     * character, so "   " is rejected.
     */
    public static boolean isValidText(String value) {
        return isWellFormedWithin(value, 200)
                && !value.contains("://")
                && value.codePoints().anyMatch(codePoint ->
                !Character.isWhitespace(codePoint) && !Character.isSpaceChar(codePoint));
    }

    public static boolean isValidId(String value) {
        // IDs are 8 to 32 ASCII letters, digits, underscores or hyphens.
        return value != null && value.matches("[A-Za-z0-9_-]{8,32}");
    }

    public static boolean isWellFormedWithin(String value, int maxCodePoints) {
        if (value == null || value.isEmpty()
                || value.indexOf('\0') >= 0
                || value.codePointCount(0, value.length()) > maxCodePoints) {
            return false;
        }
        // A high surrogate advances i past its low partner, so a low surrogate met here has no
        // high surrogate before it.
        for (int i = 0; i < value.length(); i++) {
            char character = value.charAt(i);
            if (Character.isHighSurrogate(character)) {
                if (++i == value.length()
                        || !Character.isLowSurrogate(value.charAt(i))) {
                    return false;
                }
            } else if (Character.isLowSurrogate(character)) {
                return false;
            }
        }
        return true;
    }
}
