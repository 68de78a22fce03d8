package unnamed;

import android.content.Context;

/**
 * Creates the stores and repositories that AppComponents hands out.
 */
public interface ContextProviders {
    SubscriptionIndex createFirstProvider(Context provider);

    PlaylistRepository createSecondProvider(Context provider);

    SettingsStore createThirdProvider(Context provider);

    InfoProvider createFourthProvider(Context provider);

    PodcastListStore createFifthProvider(Context provider);

    PodcastCallback createSixthProvider(Context provider);

    PodcastActions createSeventhProvider(Context provider);

    FeedCacheStore createEighthProvider(Context provider);

    PodcastRepository createNinthProvider(Context provider);

    EpisodeRepository createTenthProvider(Context provider);

    AppComponent createEleventhProvider(Context provider);

    EpisodeDownloadManager createTwelfthProvider(Context provider);

    PodcastSettings createThirteenthProvider(Context provider);

    PlaybackStateStore createFourteenthProvider(Context provider);

    FeaturedSource createFifteenthProvider(Context provider);

    ProgressTracker createSixteenthProvider(Context provider);
}
