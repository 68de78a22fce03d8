/*
 * Runnable that requests podcast info with the in-memory limited-scope token. PodchaserManager
 * runs it through runAuthenticated, so a token is fetched first when it is missing or expired.
 */
package unnamed;

import com.dranerex.podcastguru.model.Podcast;

public class PodcastLookupTask implements Runnable {
    public final PodchaserManager podchaserManager;
    public final Callbacks.ErrorCallback errorCallback;
    public final Podcast podcast;
    public final Callbacks.SuccessCallback successCallback;

    public PodcastLookupTask(PodchaserManager manager, Callbacks.ErrorCallback errorCallback, Podcast podcast, Callbacks.SuccessCallback successCallback) {
        this.podchaserManager = manager;
        this.errorCallback = errorCallback;
        this.podcast = podcast;
        this.successCallback = successCallback;
    }

    @Override
    public void run() {
        // runAuthenticated also runs this after a failed token fetch, so the token is checked
        // again here; the error callback may be null.
        if (!podchaserManager.isAuthenticated()) {
            if (errorCallback != null) {
                errorCallback.onError(new ApiError("Not authenticated"));
            }
            return;
        }

        var task = new PodchaserPodcastInfoRequest(podchaserManager.mContext, podchaserManager.mAccessToken.getToken(), podcast);
        task.execute(new PodcastLookupCallback(this), errorCallback);
    }
}
