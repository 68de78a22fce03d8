/*
 * Turns external broadcasts into playback, download or episode-switch work, keyed by an episode id
 * that may carry a playlist id prefix. onReceive parses the id and calls goAsync. It then loads
 * the item through the episode repository and chooses a path. That path may build a queue with
 * launchQueueAndPlay, reuse a stored playlist, keep the current one with playEpisodeAndSync, or
 * play alone with playWithoutQueue. Each path ends by passing the pending result's finish to its
 * last asynchronous callback, so the broadcast stays alive until that work reports back.
 * Repositories and settings are fetched from the AppComponents singleton on every call instead of
 * being held in fields.
 */
package com.dranerex.podcastguru.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.LiveEpisode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import unnamed.AppComponents;
import unnamed.DebugLogger;
import unnamed.EpisodeBatch;
import unnamed.EpisodeNotifier;
import unnamed.EpisodeRepository;
import unnamed.FeedCacheStore;
import unnamed.PlaylistEngine;
import unnamed.PlaylistRepository;
import unnamed.PodcastHelper;
import unnamed.PodcastSettings;
import unnamed.SettingsStore;
import unnamed.SortOrder;

/**
 * A broadcast receiver that handles play, download and episode-switch requests from outside the app.
 */
public class PlayCommandReceiver extends BroadcastReceiver {

    /**
     * Tag passed to every DebugLogger call in this receiver.
     */
    private static final String LOG_TAG = "PodcastGuru";

    /**
     * Every action other than this one goes through the feed-item path in onReceive, and there any
     * action not equal to ACTION_DOWNLOAD is handled as a play request.
     */
    public static final String ACTION_SWITCH_TO_EPISODE = "PlayCommandReceiver.action_switch_to_episode";
    public static final String ACTION_DOWNLOAD = "PlayCommandReceiver.action_download";

    /**
     * Optional notification to dismiss once the item loads; the -1 default read in onReceive means
     * there is nothing to cancel.
     */
    public static final String EXTRA_NOTIFICATION_ID = "PlayCommandReceiver.extra_notification_id";
    /**
     * Holds either a bare episode id or "playlistId|episodeId", for example "podcast:42|ep7".
     */
    public static final String EXTRA_TRACK_GUID = "extra_track_guid";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String mediaId = intent.getStringExtra(EXTRA_TRACK_GUID);
        String playlistId = null;
        // Splits off the playlist prefix: "podcast:42|ep7" gives playlistId "podcast:42" and
        // mediaId "ep7".
        if (mediaId != null && mediaId.contains("|")) {
            String[] splits = StringUtils.split(mediaId, "|");
            if (splits.length == 2) {
                playlistId = splits[0];
                mediaId = splits[1];
            } else if (splits.length > 2) {
                // In case the podcast id or erpisode id contains the "|"
                // character...
                DebugLogger.error(LOG_TAG,
                        "Cannot parse playlistId from mediaId: " + mediaId);
                // With more than one separator, only the first token becomes the playlist id and
                // the rest stays the episode id, so "a|b|c" gives playlistId "a" and mediaId
                // "b|c".
                playlistId = splits[0];
                mediaId = mediaId.substring(playlistId.length() + 1);
            }
        }
        DebugLogger.debug(LOG_TAG,"PlayCommandReceiver: mediaId: " + mediaId + ", playlistId: " + playlistId);

        // Covers both a missing extra and an empty id; the receiver returns before goAsync, so no
        // pending result is left open.
        if (TextUtils.isEmpty(mediaId)) {
            DebugLogger.error(LOG_TAG, "PlayCommandReceiver: No episode id provided for " + action);
            return;
        }

        if (ACTION_SWITCH_TO_EPISODE.equals(action)) {
            DebugLogger.debug(LOG_TAG, "handling ACTION_SWITCH_TO_EPISODE for:"+mediaId);

            final String finalMediaId = mediaId;
            // goAsync lets the load callbacks outlive onReceive; the result must be finished in
            // every callback path, or the broadcast is held until the system times it out.
            final BroadcastReceiver.PendingResult result = goAsync();
            getFeedStore(context).loadEpisode(mediaId, null, data -> {
                if (data.isSuccess()) {
                    playEpisodeAndSync(context, data.getData(), result);
                } else {
                    DebugLogger.error(LOG_TAG, "Error loading episode with id: " + finalMediaId, data.getError());
                    result.finish();
                }
            });

        } else {

            // Read before the async load so the callback can capture it as an effectively final
            // local.
            int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);

            final String finalMediaId = mediaId;
            final String finalPlaylistId = playlistId;
            final BroadcastReceiver.PendingResult result = goAsync();
            getFeedStore(context).loadFeedItem(mediaId, null, data -> {
                if (!data.isSuccess()) {
                    DebugLogger.error(LOG_TAG, "Error loading feed item with id: " + finalMediaId, data.getError());
                    result.finish();
                    return;
                }

                // Fetched here and used later by the stored-playlist branch to update that
                // playlist's current episode.
                PlaylistRepository controller = getPlaybackController(context);

                if (notificationId != -1) {
                    EpisodeNotifier.cancel(context, notificationId);
                }

                final FeedItem item = data.getData();

                // Live items can only be streamed, so a download request is logged and finished,
                // and a play request skips all queue handling.
                if (item instanceof LiveEpisode) {
                    // Live episode
                    if (ACTION_DOWNLOAD.equals(action)) {
                        DebugLogger.error(LOG_TAG, "PlayCommandReceiver: download not supported for live episodes!");
                        result.finish();
                        return;
                    }
                    DebugLogger.debug(LOG_TAG,"starting live episode from PlayCommandReceiver");
                    playWithoutQueue(context, item, result);
                } else {
                    // Regular podcast
                    final Episode ep = ((Episode) item);

                    // The pending result is finished from the download manager's completion
                    // callback.
                    if (ACTION_DOWNLOAD.equals(action)) {
                        AppComponents.getInstance().getDownloadManager(context).startManualEpisodeDownload(Collections.singletonList(ep), err -> result.finish());
                    } else if (TextUtils.isEmpty(finalPlaylistId)) {

                        // No playlist prefix, so the episode plays on its own.
                        playWithoutQueue(context, item, result);

                    } else if (finalPlaylistId.startsWith("podcast:")) {

                        final String podcastId = finalPlaylistId.substring("podcast:".length());
                        // Uses the podcast's own sort setting, so the built queue follows the
                        // order the user sees for that podcast.
                        SortOrder order = getPodcastStore(context).isSortNewestFirst(podcastId) ? SortOrder.NEWEST_FIRST : SortOrder.OLDEST_FIRST;
                        getFeedStore(context).loadPodcastEpisodes(podcastId, order, null, episodesResult -> {
                            if (!episodesResult.isSuccess()) {
                                DebugLogger.error(LOG_TAG, "Unable to load episodes for podcast " + podcastId, episodesResult.getError());
                                // If the podcast's episodes fail to load, playback still starts,
                                // just without a queue.
                                playWithoutQueue(context, ep, result);
                                return;
                            }
                            EpisodeBatch batch = episodesResult.getData();
                            List<Episode> episodes = PodcastHelper.filterEpisodes(batch.getEpisodes());
                            // When completed episodes are hidden for this podcast,
                            // launchQueueAndPlay drops them from the queue, except the starting
                            // episode.
                            boolean playInOrder = getQueueStore(context).isHideCompletedForPodcast(podcastId);
                            String baseName = null;
                            if (ep != null) {
                                baseName = ep.getCollectionName();
                            } else if (!episodes.isEmpty()) {
                                baseName = episodes.get(0).getCollectionName();
                            }

                            // The queue title is "based on" the podcast name, or the generic
                            // custom-queue label when no name is known.
                            launchQueueAndPlay(context, episodes, ep, playInOrder,
                                    TextUtils.isEmpty(baseName) ? context.getString(R.string.custom_queue) : context.getString(R.string.based_on, baseName), result);

                        });

                    } else if (finalPlaylistId.equals("latestVP")) { // Latest

                        // Episodes from the last 14 days
                        long cutoff = System.currentTimeMillis() - 1209600000L;
                        // The 1209600000 ms cutoff above is 14 × 24 × 3600 × 1000. The "latest"
                        // key below reads the sort setting of the latest view through the same
                        // per-podcast store.
                        boolean allowFiltered = getPreferences(context).isGroupLatestByPodcast();
                        SortOrder order = getPodcastStore(context).isSortNewestFirst("latest") ? SortOrder.NEWEST_FIRST : SortOrder.OLDEST_FIRST;
                        getFeedStore(context).loadLatestEpisodes(cutoff, order, allowFiltered, null, latestResult -> {

                            if (!latestResult.isSuccess()) {
                                DebugLogger.error(LOG_TAG, "Unable to load latest episodes", latestResult.getError());
                                playWithoutQueue(context, ep, result);
                                return;
                            }

                            List<Episode> episodes = PodcastHelper.filterEpisodes(latestResult.getData());
                            // Same completed-episode filtering as the podcast branch, driven by
                            // the latest view's setting.
                            boolean autoplay = getQueueStore(context).isHideCompletedLatest();
                            String baseName = context.getString(R.string.based_on, context.getString(R.string.latest));
                            launchQueueAndPlay(context, episodes, ep, autoplay, baseName, result);
                        });

                    } else if (finalPlaylistId.equals("upnextVP") ||
                            finalPlaylistId.equals(PlaylistEngine.getInstance(context).getPlaylistId())) {
                        // Do not change the current playlist
                        playEpisodeAndSync(context, ep, result);
                    } else {

                        // Two failure routes fall back to plain playback: the error callback, and
                        // a playlist that loads but does not contain the episode.
                        getPlaybackController(context).loadPlaylist(finalPlaylistId, null, ct -> {
                            if (ct != null && ct.indexOfEpisode(ep.getEpisodeId()) != -1) {

                                // History is not reused as a playlist; its episodes are loaded by
                                // id and copied into a new queue, and the return below keeps it
                                // off the playlist-switch path.
                                if (finalPlaylistId.equals("history")) {
                                    getFeedStore(context).loadEpisodesFromIds(ct.getEpisodeIds(), null, historyResult -> {
                                        if (historyResult.isSuccess()) {
                                            boolean autoplay = getQueueStore(context).isHideCompletedForPlaylist(finalPlaylistId);
                                            String baseName = context.getString(R.string.based_on, context.getString(R.string.history));
                                            List<Episode> episodes = historyResult.getData();

                                            launchQueueAndPlay(context, episodes, ep, autoplay, baseName, result);
                                        } else {
                                            DebugLogger.error(LOG_TAG, "Unable to load history episodes");
                                            playWithoutQueue(context, ep, result);
                                        }
                                    });
                                    return;
                                }

                                // We know the target episode exists in the playlist, switch to
                                // that playlist, then set the episode:
                                controller.updateCurrentEpisodeId(finalPlaylistId, ep.getEpisodeId(), null, () -> {

                                    // Loads the stored playlist into the engine at the target
                                    // episode, and the broadcast finishes when that load reports
                                    // back. Playback is started right away, without waiting for
                                    // the load.
                                    PlaylistEngine.getInstance(context).loadPlaylistFromId(finalPlaylistId, ep.getEpisodeId(), false, result::finish);

                                    DebugLogger.debug(LOG_TAG,"starting episode from PlayCommandReceiver");
                                    startPlayback(context, ep);
                                });

                            } else {
                                playWithoutQueue(context, ep, result);
                            }
                        }, error -> {
                            DebugLogger.error(LOG_TAG, "Unable to load playlist " + finalPlaylistId);
                            playWithoutQueue(context, ep, result);
                        });

                    }
                }
            });

        }
    }

    /**
     * Builds a queue around ep, saves it, and starts ep. The result finishes when the save reports
     * back, while playback starts at once.
     */
    public final void launchQueueAndPlay(Context context, List<Episode> data, Episode ep, boolean autoplay, String baseName, BroadcastReceiver.PendingResult result) {
        if (autoplay) {
            // Keeps unfinished episodes plus ep itself, so a completed starting episode survives:
            // [A done, B new, ep done] becomes [B, ep].
            data = data.stream().filter(i -> !i.isComplete() || ep.getEpisodeId().equals(i.getEpisodeId())).collect(Collectors.toList());
        }
        if (data.stream().noneMatch(i -> ep.getEpisodeId().equals(i.getEpisodeId()))) {
            // Copies into a new ArrayList before inserting, so the add does not depend on whether
            // the supplied list can be modified; ep goes to the top of the queue.
            data = new ArrayList<>(data);
            data.add(0, ep);
            DebugLogger.warn(LOG_TAG, "launchQueueAndPlay: missing starting episode in the supplied list, adding it to the top");
        }

        PodcastHelper.saveQueueFromEpisode(context, data, ep, baseName, result::finish);

        startPlayback(context, ep);
    }

    /**
     * Stops the engine and loads the queue with a null argument, then plays the item. The
     * broadcast finishes on the queue callback, which ignores its error argument.
     */
    public final void playWithoutQueue(Context context, FeedItem item, BroadcastReceiver.PendingResult result) {
        PlaylistEngine.getInstance(context).stop();

        getPlaybackController(context).loadQueue(null, e -> result.finish());

        startPlayback(context, item);
    }

    public final void startPlayback(Context context, FeedItem item) {
        DebugLogger.debug(LOG_TAG,"starting episode from PlayCommandReceiver: "+item.getTitle());
        // The last flag is true only when the item is an Episode, so live items are started with
        // it false.
        PodcastHelper.startAudioPlayback(context, item, false, false, item instanceof Episode);
    }

    /**
     * Starts playback first, then records the episode as current in the engine; the broadcast
     * finishes when that update reports back.
     */
    public final void playEpisodeAndSync(Context context, Episode episode, BroadcastReceiver.PendingResult result) {
        startPlayback(context, episode);
        PlaylistEngine.getInstance(context).setCurrentEpisode(episode.getEpisodeId(), result::finish);
    }

    /**
     * These accessors look up components from the AppComponents singleton on each call; nothing is
     * cached in the receiver.
     */
    public final PlaylistRepository getPlaybackController(Context context) {
        return AppComponents.getInstance().getPlaylistRepository(context);
    }

    public final EpisodeRepository getFeedStore(Context context) {
        return AppComponents.getInstance().getEpisodeRepository(context);
    }

    public final FeedCacheStore getPodcastStore(Context context) {
        return AppComponents.getInstance().getFeedCacheStore(context);
    }

    public final SettingsStore getQueueStore(Context context) {
        return AppComponents.getInstance().getSettingsStore(context);
    }

    public final PodcastSettings getPreferences(Context context) {
        return AppComponents.getInstance().getPodcastSettings(context);
    }

}
