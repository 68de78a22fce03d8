package unnamed;

import android.content.Context;

import java.util.List;

/**
 * One pass over the download queue: stale records are dropped, and when resuming is allowed every
 * queued episode that the download service isn't already handling is started again, counting one
 * more attempt.
 */
public class DownloadResumer {

    public static class Result {
        private final boolean pendingDownloads;

        public Result(boolean pendingDownloads) {
            this.pendingDownloads = pendingDownloads;
        }

        public boolean hasPendingDownloads() {
            return pendingDownloads;
        }
    }

    private final Context context;
    private final boolean canResume;

    public DownloadResumer(Context context, boolean canResume) {
        this.context = context;
        this.canResume = canResume;
    }

    public Result resume() {
        EpisodeDownloadManager manager = AppComponents.getInstance().getDownloadManager(context);
        manager.cleanupStaleDownloads();
        List<PendingDownload> pending = manager.getAllEpisodes();
        if (canResume) {
            for (PendingDownload download : pending) {
                if (!manager.isDownloadQueued(download.getEpisodeId())) {
                    manager.removeDownloadedEpisode(download.getEpisodeId());
                    manager.resumeDownloadBlocking(download);
                }
            }
        }
        return new Result(!pending.isEmpty());
    }
}
