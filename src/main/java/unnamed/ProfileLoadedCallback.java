/*
 * Success side of the profile fetch started by ProfileLoader: it sets the fetched profile on the
 * loader's manager. The profile stays in memory only, because this callback does not call
 * cacheUserProfile.
 */
package unnamed;

public class ProfileLoadedCallback implements Callbacks.SuccessCallback {
    public final ProfileLoader loader;

    public ProfileLoadedCallback(ProfileLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onSuccess(Object record) {
        onProfileLoaded((ParamsBuilder) record);
    }

    public void onProfileLoaded(ParamsBuilder profile) {
        AppLog.debug("PodcastGuru", "Podchaser profile loaded");
        loader.podchaserManager.setUserProfile(profile);
    }
}
