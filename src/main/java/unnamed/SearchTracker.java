package unnamed;

/**
 * Reports searches to the usage telemetry. A query submitted from the toolbar is recorded at
 * once; a search a results screen receives is queued and recorded on flush (when the screen
 * leaves the foreground), unless it was already recorded by the screen that sent it.
 */
public class SearchTracker {
    private String pendingQuery;

    public void onQueryTextChanged(String query) {
        // Typing alone is not a search; only a submitted query is recorded.
    }

    public void onQuerySubmitted(String query) {
        PodcastTelemetry.getInstance().recordSearch(query);
    }

    public void trackSearch(String query, boolean alreadyRecorded) {
        if (!alreadyRecorded) {
            pendingQuery = query;
        }
    }

    public void flush() {
        if (pendingQuery != null) {
            PodcastTelemetry.getInstance().recordSearch(pendingQuery);
            pendingQuery = null;
        }
    }
}
