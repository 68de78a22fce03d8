package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Hands a download state from the service's broadcast to the offline episode repository on the
 * main thread, as the bound download listener does, then runs onDone. While the download manager
 * is bound, its listener has already handed the state on, so the broadcast only runs onDone.
 */
public final class DownloadStateNotifier {

    public static void notifyStateChange(Context context, String jobId, int state, Runnable onDone) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (DownloadServiceManager.getInstance(context).downloadService == null) {
                OfflineEpisodeRepository.getInstance(context).listener.onStateChanged(jobId, state);
            }
            onDone.run();
        });
    }
}
