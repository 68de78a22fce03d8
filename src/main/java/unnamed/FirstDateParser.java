/*
 * Returns the first date of the first metadata entry parsed from the content, or null when there
 * are no entries or that entry has no dates.
 */
package unnamed;

import java.util.Date;
import java.util.List;

public abstract class FirstDateParser {

    public static Date parseFirstDate(final String content) {
        final MetadataParser parser = new MetadataParser();
        final List<MetadataEntry> cursors = parser.parse(content);

        if (cursors != null && cursors.size() != 0) {
            final List<Date> dates = cursors.get(0).getDates();
            return (dates != null && dates.size() != 0) ? dates.get(0) : null;
        }

        return null;
    }
}
