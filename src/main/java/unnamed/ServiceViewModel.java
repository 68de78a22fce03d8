/*
 * AndroidViewModel that records when it has been cleared, hands out cancellation flags tied to
 * that state, and offers getters that look up application-wide components. A flag reads as
 * cancelled after its own cancel, after onCleared marks the ViewModel cleared, or once the
 * ViewModel has been garbage collected. The check always runs on the main thread, so callers on
 * other threads block until the main thread answers.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.lang.ref.WeakReference;

public class ServiceViewModel extends androidx.lifecycle.AndroidViewModel {
    /**
     * Set only in onCleared, and read by the flags' checks on the main thread.
     */
    public boolean cleared;

    /**
     * Reports cancellation once it was cancelled or its {@link ServiceViewModel}
     * is cleared or no longer reachable.
     */
    public static class ViewModelCancellationFlag implements Cancelable {
        /**
         * Weak, so a pending flag does not keep the ViewModel reachable; a collected ViewModel
         * counts as cancelled.
         */
        public final WeakReference<ServiceViewModel> viewModel;
        /**
         * Volatile because cancel may be called from any thread while the check runs on the main
         * thread.
         */
        public volatile boolean cancelled;

        public ViewModelCancellationFlag(ServiceViewModel viewModel) {
            this.viewModel = new WeakReference<>(viewModel);
        }

        @Override
        public void cancel() {
            this.cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                return checkViewModel();
            }
            // Evaluate on the main thread and wait for the result.
            final boolean[] result = new boolean[1];
            try {
                AndroidUtils.runOnMainThreadAndWait(() -> result[0] = ViewModelCancellationFlag.this.checkViewModel());
                return result[0];
            } catch (InterruptedException e) {
                DebugLogger.error("PodcastGuru", "ViewModelCancellationFlag interrupted", e);
                Thread.currentThread().interrupt();
                return true;
            }
        }

        private boolean checkViewModel() {
            if (this.cancelled) {
                return true;
            }
            ServiceViewModel vm = this.viewModel.get();
            return vm == null || ServiceViewModel.isViewModelCleared(vm);
        }
    }

    public ServiceViewModel(Application application) {
        super(application);
    }

    public Context getAppContext() {
        return getApplication().getApplicationContext();
    }

    private boolean isCleared() {
        return this.cleared;
    }

    public static boolean isViewModelCleared(ServiceViewModel service) {
        return service.isCleared();
    }

    @Override
    public void onCleared() {
        // Flags created earlier report cancelled from this point on.
        this.cleared = true;
        super.onCleared();
    }

    /** Creates a {@link Cancelable} tied to this ViewModel's lifecycle. */
    public Cancelable createCancellationFlag() {
        return new ViewModelCancellationFlag(this);
    }

    /**
     * Each getter below looks up its component on every call, through the shared component
     * registry or a class's own getInstance, always with the application context.
     * getSubscriptionService and getEpisodeService make the same lookup.
     */
    public SettingsStore getNetworkService() {
        return AppComponents.getInstance().getSettingsStore(getAppContext());
    }

    public EpisodeDownloadManager getDownloadService() {
        return AppComponents.getInstance().getDownloadManager(getAppContext());
    }

    public PodcastSettings getRepository() {
        return AppComponents.getInstance().getPodcastSettings(getAppContext());
    }

    public EpisodeRepository getPlaybackService() {
        return AppComponents.getInstance().getEpisodeRepository(getAppContext());
    }

    public PodcastListStore getSubscriptionService() {
        return AppComponents.getInstance().getPodcastListStore(getAppContext());
    }

    public FeaturedSource getFeedService() {
        return AppComponents.getInstance().getFeaturedSource(getAppContext());
    }

    public InfoProvider getDatabase() {
        return AppComponents.getInstance().getInfoProvider(getAppContext());
    }

    public OfflineEpisodeRepository getPreferences() {
        return OfflineEpisodeRepository.getInstance(getAppContext());
    }

    public PlaylistRepository getSearchService() {
        return AppComponents.getInstance().getPlaylistRepository(getAppContext());
    }

    public PodcastRepository getArtworkService() {
        return AppComponents.getInstance().getPodcastRepository(getAppContext());
    }

    public PodcastListStore getEpisodeService() {
        return AppComponents.getInstance().getPodcastListStore(getAppContext());
    }

    public FeedCacheStore getPodcastService() {
        return AppComponents.getInstance().getFeedCacheStore(getAppContext());
    }

    public PodcastActions getTagRepository() {
        return AppComponents.getInstance().getPodcastActions(getAppContext());
    }

    public PodchaserManager getPlayerState() {
        return PodchaserManager.getInstance(getAppContext());
    }

    public PlaybackStateStore getAlarmService() {
        return AppComponents.getInstance().getPlaybackHistory(getAppContext());
    }

    public PodcastCallback getSyncService() {
        return AppComponents.getInstance().getPodcastCallback(getAppContext());
    }

    public PlaybackPrefs getWorkManager() {
        return PlaybackPrefs.getInstance(getAppContext());
    }
}
