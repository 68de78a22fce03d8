/*
 * Scans text for date expressions using an ordered table of regular expressions, each paired with
 * the SimpleDateFormat patterns that may read its match. parse tries the forms in turn and stops
 * after the first form that yields at least one valid date, so earlier, more specific forms win.
 * parseToken decides whether a match really is a date.
 */
package unnamed;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds date expressions in free text, for dates that fit none of the feed's fixed patterns. Each
 * match becomes one entry holding its parsed date.
 */
public class MetadataParser {
    /**
     * Date-time comes before date-only, so an ISO timestamp is not also reported as a bare date.
     */
    private static final Object[][] FORMS = {
            {Pattern.compile("\\d{4}-\\d{1,2}-\\d{1,2}[T ]\\d{1,2}:\\d{2}(:\\d{2})?"), new String[]{"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm"}},
            {Pattern.compile("\\d{4}-\\d{1,2}-\\d{1,2}"), new String[]{"yyyy-MM-dd"}},
            {Pattern.compile("\\d{1,2}\\s+[A-Za-z]{3,9}\\.?\\s+\\d{4}(\\s+\\d{1,2}:\\d{2}(:\\d{2})?)?"), new String[]{"d MMM yyyy HH:mm:ss", "d MMM yyyy HH:mm", "d MMM yyyy", "d MMMM yyyy HH:mm:ss", "d MMMM yyyy HH:mm", "d MMMM yyyy"}},
            {Pattern.compile("[A-Za-z]{3,9}\\.?\\s+\\d{1,2},?\\s+\\d{4}"), new String[]{"MMM d, yyyy", "MMM d yyyy", "MMMM d, yyyy", "MMMM d yyyy"}},
            {Pattern.compile("\\d{1,2}/\\d{1,2}/\\d{4}"), new String[]{"MM/dd/yyyy"}},
    };

    public List<MetadataEntry> parse(String text) {
        List<MetadataEntry> entries = new ArrayList<>();
        if (text == null) return entries;
        for (Object[] form : FORMS) {
            Matcher m = ((Pattern) form[0]).matcher(text);
            while (m.find()) {
                // Dots are removed and runs of whitespace collapsed, so "Jan.  5" is read as "Jan
                // 5". The raw match is still kept in token.
                String token = m.group().replace(".", "").replaceAll("\\s+", " ");
                Date date = parseToken(token, (String[]) form[1]);
                // Matches with impossible values, such as month 13, fail strict parsing and are
                // skipped.
                if (date == null) continue;
                MetadataEntry entry = new MetadataEntry();
                entry.text = text;
                entry.token = m.group();
                // Positions treat the whole text as one line, and column is 1-based.
                entry.line = 1;
                entry.column = m.start() + 1;
                entry.date = date;
                entry.addDate(date);
                entries.add(entry);
            }
            if (!entries.isEmpty()) break;
        }
        return entries;
    }

    private static Date parseToken(String token, String[] patterns) {
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date date = format.parse(token, pos);
            // A pattern must read the whole token, otherwise the next pattern is tried. Times are
            // read in the default time zone.
            if (date != null && pos.getIndex() == token.length()) return date;
        }
        return null;
    }
}
