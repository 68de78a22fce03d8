package unnamed;

import android.content.Context;

import com.dranerex.podcastguru.repository.mirror.CloudPodcastTagsRepository;

/**
 * Holds no state. Each method returns whatever the named store's getInstance gives for the passed
 * Context, so instance reuse is decided by each store, not here.
 */
public class DefaultContextProviders implements ContextProviders {
    @Override
    public SubscriptionIndex createFirstProvider(Context provider) {
        // With cloud sync on and its token listener running, tokens (feed logins, Podchaser) are kept in the user's
        // Firestore tokens; that store refuses reads while it does not listen.
        if (isCloudSyncActive(provider) && CloudTokenRepository.getInstance(provider).isListening()) {
            return CloudTokenRepository.getInstance(provider);
        }
        return SubscriptionIndexStore.getInstance(provider);
    }

    @Override
    public PlaylistRepository createSecondProvider(Context provider) {
        // With cloud sync on, playlist edits also go to the user's Firestore playlists.
        if (isCloudSyncActive(provider)) {
            return SyncedPlaylistRepository.getInstance(provider);
        }
        return PlaylistStore.getInstance(provider);
    }

    @Override
    public SettingsStore createThirdProvider(Context provider) {
        return PrefsSettingsStore.getInstance(provider);
    }

    @Override
    public InfoProvider createFourthProvider(Context provider) {
        return PodcastStore.getInstance(provider);
    }

    @Override
    public PodcastListStore createFifthProvider(Context provider) {
        return PodcastSubscriptionManager.getInstance(provider);
    }

    @Override
    public PodcastCallback createSixthProvider(Context provider) {
        // Returns a RatingRepository as the PodcastCallback.
        return RatingRepository.getInstance(provider);
    }

    @Override
    public PodcastActions createSeventhProvider(Context provider) {
        // With cloud sync on, tag changes also go to the user's Firestore podcast_tags.
        if (isCloudSyncActive(provider)) {
            return CloudPodcastTagsRepository.getInstance(provider);
        }
        return TagRepository.getInstance(provider);
    }

    @Override
    public FeedCacheStore createEighthProvider(Context provider) {
        return FeedCache.getInstance(provider);
    }

    @Override
    public PodcastRepository createNinthProvider(Context provider) {
        return PodcastFeedRepository.getInstance(provider);
    }

    @Override
    public EpisodeRepository createTenthProvider(Context provider) {
        return LocalEpisodeRepository.getInstance(provider);
    }

    @Override
    public AppComponent createEleventhProvider(Context provider) {
        return AppComponents.getInstance(provider);
    }

    @Override
    public EpisodeDownloadManager createTwelfthProvider(Context provider) {
        return DownloadServiceManager.getInstance(provider);
    }

    @Override
    public PodcastSettings createThirteenthProvider(Context provider) {
        return AppSettings.getInstance(provider);
    }

    @Override
    public PlaybackStateStore createFourteenthProvider(Context provider) {
        return EpisodeStateRepository.getInstance(provider);
    }

    @Override
    public FeaturedSource createFifteenthProvider(Context provider) {
        return FeaturedLiveDataSource.getInstance(provider);
    }

    @Override
    public ProgressTracker createSixteenthProvider(Context provider) {
        // Always returns null, so callers of this provider must accept a null ProgressTracker.
        return null;
    }

    /** Cloud sync is on and a signed-in (not anonymous) user owns the Firestore copies. */
    static boolean isCloudSyncActive(Context provider) {
        return AppComponents.getInstance(provider).isCloudSyncEnabled(provider) && FirebaseAuthHelper.isNonAnonymousUser();
    }
}
