package unnamed;

import android.text.Html;

/**
 * The polling stats that PodcastFeedRepository.recordPollingStats stores: entries "[a:1,u:2,r:0,l:0,d:date]".
 */
public final class PollStats {

    public static final class PollEntry {
        public final String date;
        public final String counts;

        /**
         * Keys other than d (the date) are FeedDataProcessor.Result counts: a added, u updated,
         * r removed, l live episodes.
         */
        public PollEntry(String entry) {
            String text = entry.replace("[", "").replace("]", "");
            int dateIndex = text.indexOf(",d:");
            date = dateIndex < 0 ? "" : text.substring(dateIndex + 3);
            String values = dateIndex < 0 ? text : text.substring(0, dateIndex);
            counts = values.replace("a:", "added ").replace("u:", "updated ").replace("r:", "removed ")
                    .replace("l:", "live ").replace(",", ", ");
        }

        public String format() {
            return "<b>" + Html.escapeHtml(date) + "</b>: " + Html.escapeHtml(counts);
        }
    }
}
