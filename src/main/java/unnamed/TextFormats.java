/*
 * Indents segments by two spaces per level and joins them with newlines, and escapes strings for
 * Java source through Commons Text.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

public abstract class TextFormats {

    public static String indentAndJoin(int indentLevel, Object... segments) {
        String spaces = StringUtils.repeat("  ", indentLevel);

        ArrayList<String> flattenedSegments = new ArrayList<>();
        for (Object segment : segments) {
            // Only String and String[] segments are kept; anything else, including null, is
            // skipped.
            if (segment instanceof String) {
                flattenedSegments.add((String) segment);
            } else if (segment instanceof String[]) {
                Collections.addAll(flattenedSegments, (String[]) segment);
            }
        }

        // The prefix goes before the first segment and after each joining newline, e.g. level 1
        // with "a" and "b" gives "  a\n  b". Newlines inside a segment get no indent.
        return spaces + StringUtils.join(flattenedSegments, "\n" + spaces);
    }

    public static String escapeJava(String s) {
        return StringEscapeUtils.escapeJava(s);
    }
}
