package ai.belmetor.library.util;

import java.util.regex.Pattern;

/**
 * String helpers shared across the SDK.
 */
public final class StringUtility {
    private StringUtility() {
    }

    /**
     * The first maxLength characters of text, or text itself when it is not longer; nothing is
     * appended, so callers add their own ellipsis.
     */
    public static String trimString(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength);
    }

    /**
     * A regex that matches url as a whole, where each occurrence of variableSegment (such as
     * ":bug_token") stands for any one path segment; with a null variableSegment only url itself
     * matches.
     */
    public static String getRegexFormatForUrl(String url, String variableSegment) {
        StringBuilder regex = new StringBuilder("^");
        if (variableSegment == null || variableSegment.isEmpty()) {
            regex.append(Pattern.quote(url));
        } else {
            String[] parts = url.split(Pattern.quote(variableSegment), -1);
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) {
                    regex.append("[^/]+");
                }
                regex.append(Pattern.quote(parts[i]));
            }
        }
        return regex.append("$").toString();
    }
}
