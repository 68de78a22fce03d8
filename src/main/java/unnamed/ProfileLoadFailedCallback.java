/*
 * Error side of the profile fetch started by ProfileLoader. It only logs the failure, so the
 * manager keeps whatever profile it already had, or none.
 */
package unnamed;

public class ProfileLoadFailedCallback implements Callbacks.ErrorCallback {
    public final ProfileLoader loader;

    public ProfileLoadFailedCallback(ProfileLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onError(Object failure) {
        onProfileLoadFailed((Exception) failure);
    }

    public void onProfileLoadFailed(Exception e) {
        AppLog.errorWithThrowable("PodcastGuru", "Can't load Podchaser profile", e);
    }
}
