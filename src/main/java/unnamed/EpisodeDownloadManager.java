/*
 * Declares the episode download operations: status checks by episode id, starting, resuming,
 * cancelling and deleting downloads, and listeners that are told of state changes and finished
 * jobs. Only supportsDownload has a body here, and it decides by the URL scheme alone.
 */
package unnamed;

import java.util.List;
import java.util.function.Consumer;

/**
 * Episode downloads through the download service.
 */
public interface EpisodeDownloadManager {

    interface StateListener {
        void onStateChanged(String episodeId, int state);

        void onJobFinished(String episodeId, int progress);
    }

    interface ResultCallback {
        void onResult(boolean success);
    }

    static boolean supportsDownload(String url) {
        return url != null && (url.regionMatches(true, 0, "http://", 0, 7) || url.regionMatches(true, 0, "https://", 0, 8));
    }

    List getAllEpisodes();

    String[] getActiveIds();

    boolean isDownloadRunning(String episodeId);

    void resumeDownloadBlocking(PendingDownload item);

    boolean isDownloadQueued(String episodeId);

    void removeDownloadedEpisode(String episodeId);

    void deleteDownloadItemAsync(String episodeId, Runnable onDone);

    void cleanupStaleDownloads();

    void removeListener(StateListener listener);

    void startManualEpisodeDownload(List episodes, Consumer callback);

    boolean isDownloadComplete(String episodeId);

    void addListener(StateListener listener);

    void whenDownloadServiceReady(Runnable callback);

    void observeDownloadStates(ResultCallback callback, String... episodeIds);

    void cancelDownload(String episodeId);
}
