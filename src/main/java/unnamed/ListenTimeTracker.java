/*
 * Turns player callbacks and app actions into analytics events and listening-time records, as a
 * process-wide singleton built through getInstance or init. Its AudioRepository listener tracks
 * the current media id, promotes a queued pending feed item, logs play_start once per queued item
 * and calls updatePlaybackState. That method turns position or clock deltas into ListenRecords.
 * registerListenTime debounces them, and writeListenRecords sums them per feed item and hour.
 * Event writes and database lookups are handed to one single-thread executor, while player-state
 * fields are updated by the repository callbacks and main-looper timers.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// a singleton that listens to the player, tracks listening time and logs analytics events.
//
// listened time is taken from the playing position delta between two callbacks, where the
// timestamp delta checks that the position delta is plausible (at most 3.1 times the elapsed time).
public class ListenTimeTracker {

    // a pending listen time record, aggregated by feed item and hour before it is logged
    public static class ListenRecord {
        /**
         * Wall-clock time at registration; writeListenRecords uses a bucket's first value as its
         * event time and compares hours against it.
         */
        public final long timestamp;
        public final long listenedMillis;
        public final String episodeId;

        public ListenRecord(long timestamp, long listenedMillis, String episodeId) {
            this.timestamp = timestamp;
            this.listenedMillis = listenedMillis;
            this.episodeId = episodeId;
        }
    }

    /**
     * Runs analytics writes and database lookups one at a time, in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept apart from mainHandler so the removeCallbacksAndMessages(null) in registerListenTime
     * clears only pending record writes, never the hourly update chain.
     */
    public final Handler listenHandler = new Handler(Looper.getMainLooper());
    public static ListenTimeTracker instance;
    public final Context mContext;

    /**
     * Media id last reported by the repository; registerListenTime attributes each record to it.
     */
    public String currentEpisodeId;
    /**
     * Last id passed to onEpisodeChanged, so repeated callbacks with one id log episode_finished
     * once.
     */
    public String lastEpisodeId;

    /**
     * Armed initially and by queuePendingFeedItem, and cleared after one play_start.
     */
    public boolean tracking = true;
    public FeedItem currentFeedItem;
    public FeedItem pendingFeedItem;
    /**
     * -1 means no start recorded; clearListenState restores both sentinels.
     */
    public long listenStartPosition = -1;
    public long listenStartTime = -1;
    public int lastPlaybackState = PlaybackStateCompat.STATE_NONE;
    /**
     * Concurrent because registerListenTime adds records outside the executor, while
     * writeListenRecords drains them on it.
     */
    public final ConcurrentLinkedQueue<ListenRecord> listenRecords = new ConcurrentLinkedQueue<>();

    /**
     * -1 makes the first observed count, even 0, differ and be logged; later counts are logged
     * only when they change.
     */
    public int podcastCount = -1;
    public int offlineEpisodeCount = -1;
    public int playlistCount = -1;


    // singleton pattern
    public ListenTimeTracker(Context context) {
        mContext = context.getApplicationContext();
        final AudioRepository repository = AudioRepository.getInstance(mContext);
        repository.addListener(new AudioRepository.PlaybackListenerAdapter() {
            @Override
            public void onEpisodeChanged(String episodeId) {
                // Only a change of id logs episode_finished, and the event is for the id just
                // passed in.
                if (!Objects.equals(lastEpisodeId, episodeId)) {
                    logSimpleEvent(episodeId, "episode_finished");
                    lastEpisodeId = episodeId;
                }
            }

            @Override
            public void onPlaybackUpdated() {
                boolean changed = false;

                // the media item changed
                if (!Objects.equals(currentEpisodeId, repository.getMediaId())) {
                    // The cached feed item belongs to the old media id, so it is dropped; a
                    // matching pending item may replace it just below.
                    currentFeedItem = null;
                    currentEpisodeId = repository.getMediaId();
                    changed = true;
                }

                // Promotion must follow the clear above, or a pending item whose id was just
                // reported would be nulled again on the same callback.
                if (pendingFeedItem != null && pendingFeedItem.getId().equals(repository.getMediaId())) {
                    currentFeedItem = pendingFeedItem;
                    pendingFeedItem = null;
                }

                if (changed) {
                    // Resetting start position, start time and last state means the next
                    // updatePlaybackState credits no time across the episode switch.
                    clearListenState();
                }

                if (repository.isPlaying()) {
                    // If no pending item matched, currentFeedItem stays null and tracking stays
                    // armed, so play_start waits for a matching item.
                    if (tracking && currentFeedItem != null) {
                        logPlayStart(currentFeedItem);
                        tracking = false;  // only log play start once per queued feed item.
                    }
                }
                updatePlaybackState();
            }
        });

        final OfflineEpisodeRepository offlineRepo = OfflineEpisodeRepository.getInstance(mContext);
        offlineRepo.addListener(new DownloadListener( this));

        // log the subscriptions count whenever it changes
        ((androidx.lifecycle.LiveData<List>) AppComponents.getInstance().getPodcastListStore(context).getAllLiveList()).observeForever((subs) -> {
            // Logs subscriptions_count when the observed list size differs from the last logged
            // one; the event is built here and written on the executor.
            if (subs != null && subs.size() != podcastCount) {
                final LocalAnalyticsEvent e = new LocalAnalyticsEvent(UUID.randomUUID().toString(), "subscriptions_count", System.currentTimeMillis(),
                        Long.valueOf(subs.size()));
                executor.execute(() -> { AnalyticsLogger.log(mContext, e); });
                podcastCount = subs.size();
            }
        });

        refreshPlaylistCount();
        scheduleHourlyUpdate();
    }

    public static class DownloadListener extends OfflineEpisodeRepository.OfflineEpisodeListenerAdapter {
        private final ListenTimeTracker tracker;

        public DownloadListener(ListenTimeTracker tracker) {
            this.tracker = tracker;
        }

        @Override
        public void onPlaylistChanged(List<String> episodeIds) {
            // Re-reads the offline count on each playlist change and logs offline_episodes_count
            // only when it differs from the last logged value.
            int count = OfflineEpisodeRepository.getInstance(tracker.mContext).getOfflineCount();
            if (count != tracker.offlineEpisodeCount) {
                final LocalAnalyticsEvent e = new LocalAnalyticsEvent(UUID.randomUUID().toString(), "offline_episodes_count", System.currentTimeMillis(),
                        Long.valueOf(count));
                tracker.executor.execute(() -> { AnalyticsLogger.log(tracker.mContext, e); });
                tracker.offlineEpisodeCount = count;
            }
        }

        @Override
        public void onEpisodeRemoved(String episodeId) {
            tracker.logSimpleEvent(episodeId, "episode_downloaded");
        }
    }

    // updates the playback state at least every 15 minutes and right before each full hour
    public final void scheduleHourlyUpdate() {
        // 15 mins in millis
        long allowedTimeBeforeUpdate = 15 * 60 * 1000L;
        // margin before the full hour
        long millisToWait = 100;

        // Example: at 10:50:00 the next full hour is 11:00:00, so delay is 600,000 − 100 = 599,900
        // ms. At 10:10:00 it would be 2,999,900 and is capped to 900,000. At 10:59:59.950 it is
        // −50 and becomes 0.
        ZonedDateTime now = ZonedDateTime.now();
        ZonedDateTime nextUpdate = now.plusHours(1).truncatedTo(ChronoUnit.HOURS);

        long delay = now.until(nextUpdate, ChronoUnit.MILLIS) - millisToWait;
        // if next update is in more than 15 minutes just go with 15
        if (delay > allowedTimeBeforeUpdate) {
            delay = allowedTimeBeforeUpdate;
        } else if (delay < 0) {
            delay = 0;
        }

        // Each run reschedules itself, so one call starts an endless chain. The run just before
        // the hour registers the time played so far with a timestamp still inside that hour.
        mainHandler.postDelayed(() -> {
            updatePlaybackState();
            scheduleHourlyUpdate();  // plan next update.
        }, delay);
    }

    // Gets the instance of the ListenTimeTracker
    public static synchronized ListenTimeTracker getInstance(Context context) {
        // Synchronized, so concurrent first calls still build one tracker; later calls ignore
        // their context.
        if (instance == null) {
            instance = new ListenTimeTracker(context);
        }
        return instance;
    }

    // this ensures we have an instance of ListenTimeTracker
    // and primes it for reporting listening time.
    public static void init(Context context) {
        getInstance(context);
    }

    // rating and review events
    public void addEpisodeRating(Episode episode, int newRating) {
        final LocalAnalyticsEvent e = new LocalAnalyticsEvent(UUID.randomUUID().toString(), "rating_added", System.currentTimeMillis(),
                Long.valueOf(newRating), episode);
        executor.execute(() -> { AnalyticsLogger.log(mContext, e); });
    }

    public void addEpisodeReview(Episode episode) {
        final LocalAnalyticsEvent e = new LocalAnalyticsEvent(UUID.randomUUID().toString(), "review_added", System.currentTimeMillis(),
                null, episode);
        executor.execute(() -> {
            AnalyticsLogger.log(mContext, e);
        });
    }

    public void queuePendingFeedItem(FeedItem feedItem) {
        // Matched against the media id in onPlaybackUpdated; re-arming tracking lets this item's
        // first playing update log play_start.
        pendingFeedItem = feedItem;
        tracking = true;
    }

    public void logPlaylistCreated(PlaylistInfo playlist) {
        // Non-editable playlists produce neither a playlist_created event nor a count refresh.
        if (!playlist.isEditable()) {
            return;
        }
        final LocalAnalyticsEvent e = new LocalAnalyticsEvent(UUID.randomUUID().toString(), "playlist_created", System.currentTimeMillis(),
                null, null, null, null, null);
        executor.execute(() -> { AnalyticsLogger.log(mContext, e); });
        refreshPlaylistCount();
    }

    public void refreshPlaylistCount() {
        // The count arrives asynchronously through PlaylistCountListener; failures are only
        // logged.
        AppComponents.getInstance().getPlaylistRepository(mContext).getCustomPlaylistCount(null, new PlaylistCountListener(this), (error) -> {
            DebugLogger.error("PodcastGuru", "logPlaylistsCount getCountOfCustomPlaylists error: " + error);
        });
    }

    public static class PlaylistCountListener implements Callbacks.SuccessCallback<Integer> {
        private final ListenTimeTracker tracker;

        public PlaylistCountListener(ListenTimeTracker tracker) {
            this.tracker = tracker;
        }

        @Override
        public void onSuccess(Integer integer) {
            onPlaylistCountChanged(integer);
        }

        public void onPlaylistCountChanged(Integer countOfCustomPlaylists) {
            // Returns before the comparison below, which unboxes the Integer and would throw on
            // null.
            if (countOfCustomPlaylists == null) {
                return;
            }
            // prevent multiple identical logs, count will log event in the case of actual change.
            if (countOfCustomPlaylists != tracker.playlistCount) {
                final LocalAnalyticsEvent e = new LocalAnalyticsEvent(UUID.randomUUID().toString(), "playlists_count", System.currentTimeMillis(),
                        Long.valueOf(countOfCustomPlaylists.longValue()));
                tracker.executor.execute(() -> { AnalyticsLogger.log(tracker.mContext, e); });
                tracker.playlistCount = countOfCustomPlaylists;
            }
        }
    };

    // Podcast ratings and reviews
    public void addPodcastRating(Podcast podcast, int newRating) {
        final LocalAnalyticsEvent e = new LocalAnalyticsEvent(UUID.randomUUID().toString(), "rating_added", System.currentTimeMillis(),
                Long.valueOf(newRating), podcast);
        executor.execute(() -> { AnalyticsLogger.log(mContext, e); });
    }

    public void addPodcastReview(Podcast podcast) {
        final LocalAnalyticsEvent e = new LocalAnalyticsEvent(UUID.randomUUID().toString(), "review_added", System.currentTimeMillis(),
                null, podcast);
        executor.execute(() -> {
            AnalyticsLogger.log(mContext, e);
        });
    }

    public void logPodcastView(Podcast podcast) {
        final LocalAnalyticsEvent e = new LocalAnalyticsEvent(UUID.randomUUID().toString(), "podcast_view", System.currentTimeMillis(),
                null, podcast);
        executor.execute(() -> { AnalyticsLogger.log(mContext, e); });
    }

    // for simple events like episode_downloaded and episode_finished:
    public final void logSimpleEvent(final String feedItemId, final String eventType) {
        final long timestamp = System.currentTimeMillis();
        // Time and current feed item are captured on the calling thread, so the event carries the
        // call time even if the executor runs it later.
        final FeedItem ci = currentFeedItem;
        executor.execute(() -> {
            FeedItem feedItem = ci;
            // Reuses the captured item only when its id matches; otherwise it is loaded from the
            // database on the executor, and a miss drops the event.
            if (feedItem == null || !feedItem.getId().equals(feedItemId)) {
                feedItem = PodcastDbUtil.loadFeedItem(mContext, feedItemId);
            }

            if (feedItem == null) {
                DebugLogger.error("PodcastGuru", "logSimpleEvent: feedItem not found: " + feedItemId + " eventType: " + eventType);
                return;
            }
            final LocalAnalyticsEvent e = new LocalAnalyticsEvent(UUID.randomUUID().toString(), eventType, timestamp, null, feedItem);

            AnalyticsLogger.log(mContext, e);
        });
    }

    public void logSubscription(Podcast podcast) {
        Analytics.logPodcastSubscribed(mContext, podcast.getFeedUrl(), podcast.getTitle());
        final LocalAnalyticsEvent e = new LocalAnalyticsEvent(UUID.randomUUID().toString(), "podcast_subscription", System.currentTimeMillis(),
               null, podcast);
        executor.execute(() -> { AnalyticsLogger.log(mContext, e); });
    }

    public void onPlaybackUpdate() {
        updatePlaybackState();
    }

    public final void clearListenState() {
        // With lastPlaybackState no longer STATE_PLAYING, the next updatePlaybackState credits
        // nothing.
        listenStartPosition = -1;
        listenStartTime = -1;
        lastPlaybackState = PlaybackStateCompat.STATE_NONE;
    }

    public final void updatePlaybackState() {
        final AudioRepository repository = AudioRepository.getInstance(mContext);
        PlaybackStateCompat playbackState = repository.getPlaybackState();
        final long currentTimestamp = System.currentTimeMillis();
        final long currentPosition = repository.getPosition();
        // This flag comes from isCasting() and selects whether listened time is taken from the
        // clock or from the position.
        final boolean isPlaying = repository.isCasting();

        // if the previous state was playing, register the time listened since then:
        if (lastPlaybackState == PlaybackStateCompat.STATE_PLAYING && listenStartTime > 0) {

            // Time is credited only when the last update saw STATE_PLAYING with a start time
            // recorded, and before the start is reset below. While isCasting() is true, the clock
            // time since the start counts.
            if (isPlaying) {
                long delta = currentTimestamp - listenStartTime;
                if (delta > 0) {
                    registerListenTime(delta);
                }

            } else if (listenStartPosition >= 0) {
                // if position jumps too far relative to time, then assume the user isn't actually listening:
                long deltaP = currentPosition - listenStartPosition;
                long deltaT = currentTimestamp - listenStartTime;
                // Example: start position 60,000, current 70,000, 5,000 ms elapsed gives deltaP
                // 10,000 ≤ 15,500, so it is credited. A move to 80,000 in the same time gives
                // 20,000 > 15,500 and is dropped.
                if (deltaP > 0 && deltaP <= 3.1f * deltaT) {
                    registerListenTime(deltaP);
                }
            }
        }

        // Setting a new state:
        if (!isPlaying && playbackState != null &&  playbackState.getState() == PlaybackStateCompat.STATE_PLAYING && lastPlaybackState != PlaybackStateCompat.STATE_PLAYING) {

            // keep the previous start position unless the position went back or moved on by at least 15
            long deltaP = currentPosition - listenStartPosition;
            // Only a fresh switch into STATE_PLAYING while not casting may keep the old start.
            // Example: start 100 and position 110 give 10, so start and time stay; at 115 or at 90
            // both move to now. Every other update moves them at once.
            if (deltaP <= 0 || deltaP >= 15) {
                listenStartPosition = repository.getPosition();
                listenStartTime = currentTimestamp;
            }

        } else {
            listenStartPosition = repository.getPosition();
            listenStartTime = currentTimestamp;
        }
        // A null playback state is stored as STATE_NONE, which disables crediting on the next
        // call.
        lastPlaybackState = playbackState != null ? playbackState.getState() : PlaybackStateCompat.STATE_NONE;
    }

    public final void registerListenTime(long millis) {
        // Without an episode id the time cannot be attributed, so it is dropped.
        if (currentEpisodeId == null) {
            DebugLogger.error("PodcastGuru", "registerListenTime: mCurrentFeedItemId is null");
            return;
        }
        listenRecords.add(new ListenRecord(System.currentTimeMillis(), millis, currentEpisodeId));
        // Drops the previously scheduled write so only the latest one is pending.
        listenHandler.removeCallbacksAndMessages(null);
        listenHandler.postDelayed(this::writeListenRecords, 1000);  // write the queued records once no new one came for a second
    }

    public final void logPlayStart(final FeedItem feedItem) {
        final LocalAnalyticsEvent e = new LocalAnalyticsEvent(UUID.randomUUID().toString(), "play_start", System.currentTimeMillis(),
                null, feedItem);
        executor.execute(() -> { AnalyticsLogger.log(mContext, e); });
    }

    // logs an aggregated listened time record
    public final void logListenedTime(FeedItem feedItem, long timestamp, long listenedTime) {
        // Runs inside writeListenRecords' executor task, so it writes synchronously; zero or
        // negative sums and null items are skipped.
        if (feedItem == null || listenedTime <= 0) {
            return;
        }
        final LocalAnalyticsEvent e = new LocalAnalyticsEvent(UUID.randomUUID().toString(), "listened_time", timestamp,
                Long.valueOf(listenedTime), feedItem);

        AnalyticsLogger.log(mContext, e);
    }

    /**
     * Example in the system default zone: 10:59:59 and 11:00:01 truncate to 10:00 and 11:00 and
     * differ; 10:05 and 10:55 both give 10:00.
     */
    public final boolean isDifferentHour(long time1, long time2) {
        Instant instant1 = Instant.ofEpochMilli(time1);
        Instant instant2 = Instant.ofEpochMilli(time2);

        ZonedDateTime zonedDateTime1 = ZonedDateTime.ofInstant(instant1, ZoneId.systemDefault());
        ZonedDateTime zonedDateTime2 = ZonedDateTime.ofInstant(instant2, ZoneId.systemDefault());

        // Truncate to hour for comparison
        ZonedDateTime truncatedToHour1 = zonedDateTime1.truncatedTo(ChronoUnit.HOURS);
        ZonedDateTime truncatedToHour2 = zonedDateTime2.truncatedTo(ChronoUnit.HOURS);
        return !truncatedToHour1.equals(truncatedToHour2);
    }

    // this aggregates the queued listen time records into records per feed item and hour
    public final void writeListenRecords() {
        // Captured on the calling thread; the executor task uses it to avoid a database load for
        // the current item.
        FeedItem ci =  currentFeedItem;
        executor.execute(() -> {
            long totalListenTime = 0;
            long firstTimestamp = 0;
            FeedItem feedItem = null;
            ListenRecord lr;
            // Example: A at 10:58 (1,000), A at 10:59 (2,000), A at 11:01 (500), B at 11:02 (700)
            // log A 3,000 at 10:58, A 500 at 11:01 and B 700 at 11:02. A later A after B starts a
            // new sum.
            while ((lr = listenRecords.poll()) != null) {

                String episodeIdHere = lr.episodeId;

                // try to recycle feedItem if episode id matches, otherwise try
                // the current feed item, otherwise query the DB.
                FeedItem feedItemHere = null;
                boolean sameFeedItem = false;
                // Lookup order: the item of the running sum, then the captured current item, then
                // the database.
                if (feedItem != null && feedItem.getId().equals(episodeIdHere)) {
                    sameFeedItem = true;
                    feedItemHere = feedItem;
                } else if (ci != null && ci.getId().equals(episodeIdHere)){
                    feedItemHere = ci;
                } else {
                    feedItemHere = PodcastDbUtil.loadFeedItem(mContext, episodeIdHere);
                }

                if (feedItemHere == null) {
                    DebugLogger.error("PodcastGuru", "writeListenedTimeRecords: feedItem not found: " + episodeIdHere);
                    // An unknown id is skipped without closing the running sum, so records around
                    // it still add up.
                    continue;
                }

                if (!sameFeedItem) {
                    // different item, so the sum can be logged first
                    // and both sum and timestamp reset after
                    if (Objects.nonNull(feedItem)) {
                        logListenedTime(feedItem, firstTimestamp, totalListenTime);
                    }
                    feedItem = feedItemHere;
                    totalListenTime = 0;
                    // The bucket's event time is its first record's time.
                    firstTimestamp = lr.timestamp;
                    totalListenTime += lr.listenedMillis;
                } else {
                    // here it is the same feed item but now that the hour has changed, the
                    // two records have to be split into two buckets.
                    if (isDifferentHour(firstTimestamp, lr.timestamp)) {
                        // Hours are compared against the bucket's first record, not the previous
                        // record.
                        logListenedTime(feedItem, firstTimestamp, totalListenTime);
                        firstTimestamp = lr.timestamp; // new bucket for same feed item
                        totalListenTime = 0;
                    }
                    totalListenTime += lr.listenedMillis;
                }
            }

            // the last feed item listen is always logged:
            if (Objects.nonNull(feedItem)) {
                logListenedTime(feedItem, firstTimestamp, totalListenTime);
            }
        });
    }
}
