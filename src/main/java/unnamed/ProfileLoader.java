/*
 * Runnable the manager posts to the main looper at construction. Running it fetches the profile
 * with the stored user token, handled by the two profile callbacks.
 */
package unnamed;

public class ProfileLoader implements Runnable {
    public final PodchaserManager podchaserManager;

    public ProfileLoader(PodchaserManager podchaserManager) {
        this.podchaserManager = podchaserManager;
    }

    @Override
    public void run() {
        podchaserManager.fetchUserProfile(new ProfileLoadedCallback(this), new ProfileLoadFailedCallback(this));
    }
}
