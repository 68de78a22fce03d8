/*
 * Answers media-browser requests by turning browse ids into lists of browsable or playable media
 * items and sending them back through PodcastHelper.sendBrowseResults. onMediaBrowse wraps each
 * request in a BrowseRequest, then either handles it at once or queues it while another load is
 * running. handleRequest dispatches on the media id to one of these: the root menu, the offline,
 * up-next or latest views, the podcast list, the playlist list, a single playlist, or a single
 * podcast's episodes. Each branch ends in sendItems, sendEpisodes or a direct finishLoad, which
 * clears the busy flag and starts the next queued request, so one request is in progress at a
 * time. The static builders shape podcasts, playlists and episodes into MediaItems whose ids route
 * later browse calls back into handleRequest.
 */
package com.dranerex.podcastguru.receiver;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import com.dranerex.kitchensink.audio.base.MediaSearchReceiver;
import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.LiveEpisode;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.playlist.model.ExtPlaylistInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import unnamed.AppComponents;
import unnamed.AsyncLoader;
import unnamed.ConnectionStateRepository;
import unnamed.DebugLogger;
import unnamed.EpisodeRepository;
import unnamed.FeedCacheStore;
import unnamed.PlaylistEngine;
import unnamed.PlaylistModel;
import unnamed.PlaylistRepository;
import unnamed.PodcastHelper;
import unnamed.SettingsStore;
import unnamed.SortOrder;
import unnamed.Subscriptions;

public class PgMediaSearchReceiver extends MediaSearchReceiver {

    /**
     * Requests that arrived while busy was true, kept in arrival order; finishLoad polls them one
     * at a time.
     */
    public final ArrayDeque<BrowseRequest> pendingRequests = new ArrayDeque<>();
    /**
     * True from the moment handleRequest starts until finishLoad runs for that request; while set,
     * onMediaBrowse queues instead of dispatching. Every branch of handleRequest must end in
     * finishLoad, directly or through sendItems or sendEpisodes, or queued requests are never
     * served.
     */
    public boolean busy = false;

    @Override
    public void onMediaBrowse(final Context context, String requestId, String mediaId) {
        DebugLogger.debug("PodcastGuru", "onMediaBrowseRequest requestId=" + requestId + " mediaId=" + mediaId);

        // With no context nothing is sent and the request is dropped without touching the queue or
        // the busy flag.
        if (context == null) {
            return;
        }

        final BrowseRequest request = new BrowseRequest(requestId, mediaId);
        if (busy) {
            pendingRequests.add(request);
        } else {
            handleRequest(context, request);
        }
    }

    public final void handleRequest(final Context context, final BrowseRequest request) {
        // Set before dispatch so that browse calls arriving during an asynchronous load below are
        // queued rather than run alongside it.
        busy = true;
        final String mediaId = request.mediaId;
        FeedCacheStore repository = getRepository(context);
        // The root menu is built synchronously from five fixed entries, in this order: up next,
        // latest, offline, my podcasts, playlists. Each entry's media id is one of the strings
        // matched by the branches below.
        if (mediaId.equals("media_browse_root")) {
            ArrayList<MediaBrowserCompat.MediaItem> items = new ArrayList<>();

            items.add(createUpNextItem(context));
            items.add(createLatestItem(context));
            items.add(createOfflineItem(context));
            items.add(createMyPodcastsItem(context));
            items.add(createPlaylistsItem(context));
            sendItems(context, request, items);
        } else if (mediaId.equals("media_browse_offline")) {
            // Offline episodes are served as the playlist whose id is "offline", through the same
            // method used for "playlist:" ids.
            loadPlaylistEpisodes(context, request, "offline");
        } else if (mediaId.equals("media_browse_upnext")) {
            sendUpNext(context, request);
        } else if (mediaId.equals("media_browse_latest")) {
            boolean hideCompleted = getSettings(context).isHideCompletedLatest();

            // two weeks ago
            long date = System.currentTimeMillis() - 1000*60*60*24*14;

            EpisodeRepository episodeRepo = AppComponents.getInstance().getEpisodeRepository(context);
            boolean includeCompleted = AppComponents.getInstance().getSettings(context).isGroupLatestByPodcast();
            // The sort direction is looked up in the feed cache under the key "latest", the same
            // lookup the podcast branch below makes with the podcast's media id.
            SortOrder sortOrder = repository.isSortNewestFirst("latest") ? SortOrder.NEWEST_FIRST : SortOrder.OLDEST_FIRST;


            episodeRepo.loadLatestEpisodes(date, sortOrder, includeCompleted, null, result -> {
                if (result.isSuccess()) {
                    // Completed episodes are filtered in sendEpisodes using the flag read above;
                    // the items carry "latestVP" as context id and, with includeContext false,
                    // show the collection name rather than a date.
                    sendEpisodes(context, request, result.getData(), hideCompleted, false, "latestVP");
                } else {
                    DebugLogger.error("PodcastGuru", "Error reading the podcast episodes from the database", result.getError());
                    finishLoad(context, request);
                }
            });
        } else if (mediaId.equals("media_browse_my_podcasts")) {
            final Context fContext = context;
            // Registered through Subscriptions.observeOnce on the active podcast list, so the list
            // is converted and sent when that live list delivers a value.
            final androidx.lifecycle.Observer<List<Podcast>> listener = new androidx.lifecycle.Observer<List<Podcast>>() {
                @Override
                public void onChanged(List<Podcast> podcasts) {
                    ArrayList<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
                    for (Podcast p : podcasts) {
                        items.add(podcastMediaItem(fContext, p));
                    }
                    // Goes through the static deliverList, which forwards to sendItems, so the
                    // busy flag is cleared here.
                    deliverList(PgMediaSearchReceiver.this, fContext, request, items);
                }
            };
            Subscriptions.observeOnce(AppComponents.getInstance().getPodcastListStore(context).getActiveLiveList(), listener);
        } else if (mediaId.equals("media_browse_playlists")) {
            PlaylistRepository repo = AppComponents.getInstance().getPlaylistRepository(context);
            // The loader returns a pair of lists; the second one is used while there is no
            // connection and the first one otherwise, and a null list yields an empty reply rather
            // than an error.
            boolean offline = !ConnectionStateRepository.getInstance().isConnected();
            repo.loadExtendedPlaylistInfos(offline, null, rlr -> {
                List<ExtPlaylistInfo> playlists;
                if (offline) {
                    playlists = rlr.getSecond();
                } else {
                    playlists = rlr.getFirst();
                }
                ArrayList<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
                if (playlists != null) {
                    for (ExtPlaylistInfo pi : playlists) {
                        items.add(buildPlaylistItem(context, pi));
                    }
                }
                sendItems(context, request, items);
            }, error -> {
                DebugLogger.error("PodcastGuru", "Failed to retrieve playlists", (Throwable) error);
                finishLoad(context, request);
            });
        } else if (mediaId.startsWith("playlist:")) {
            loadPlaylistEpisodes(context, request, mediaId.substring("playlist:".length()));
        } else {
            // Any other id is treated as a podcast key, as produced by buildPodcastItem, and its
            // episodes are loaded with that podcast's own hide-completed and sort settings.
            boolean hide = getSettings(context).isHideCompletedForPodcast(mediaId);
            EpisodeRepository episodeRepo = AppComponents.getInstance().getEpisodeRepository(context);
            SortOrder sortOrder = repository.isSortNewestFirst(mediaId) ? SortOrder.NEWEST_FIRST : SortOrder.OLDEST_FIRST;
            episodeRepo.loadPodcastEpisodes(mediaId, sortOrder, null, result -> {
                if (result.isSuccess()) {
                    // Episode item ids become "podcast:<key>|<episodeId>", and includeContext true
                    // makes their subtitles the publish date.
                    String contextId = "podcast:" + mediaId;
                    sendEpisodes(context, request, result.getData().getEpisodes(), hide, true, contextId);
                } else {
                    DebugLogger.error("PodcastGuru", "Error reading the podcast episodes from the database", result.getError());
                    finishLoad(context, request);
                }
            });
        }
    }

    /**
     * Static forwarder to sendItems on the given receiver, used from the anonymous observer in
     * handleRequest.
     */
    public static void deliverList(PgMediaSearchReceiver pgMediaSearchReceiver, Context fContext, BrowseRequest request, ArrayList<MediaBrowserCompat.MediaItem> items) {
        pgMediaSearchReceiver.sendItems(fContext, request, items);
    }

    @Override
    public void onMediaSearch(Context context, String searchTerm) {
        // Searches are not queued: they go straight to PodcastHelper.searchAndPlay and leave busy
        // and the pending queue untouched.
        PodcastHelper.searchAndPlay(context, searchTerm);
    }

    /**
     * Root menu entries share one layout: a fixed media id matched in handleRequest, a localized
     * title, an optional subtitle and a bundled drawable as icon, flagged browsable so the client
     * asks for their children.
     */
    public final MediaBrowserCompat.MediaItem createUpNextItem(Context context) {
        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
        builder.setMediaId("media_browse_upnext");
        builder.setTitle(context.getString(R.string.up_next));
        builder.setIconBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_splash_icon_dark));
        MediaDescriptionCompat description = builder.build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    public final MediaBrowserCompat.MediaItem createLatestItem(Context context) {
        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
        builder.setMediaId("media_browse_latest");
        builder.setTitle(context.getString(R.string.latest_episodes));
        builder.setSubtitle(context.getString(R.string.browse_latest_episodes));
        builder.setIconBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_splash_icon_dark));
        MediaDescriptionCompat description = builder.build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    public final MediaBrowserCompat.MediaItem createOfflineItem(Context context) {
        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
        builder.setMediaId("media_browse_offline");
        builder.setTitle(context.getString(R.string.offline_episodes));
        builder.setSubtitle(context.getString(R.string.browse_offline_episodes));
        builder.setIconBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_splash_icon_dark));
        MediaDescriptionCompat description = builder.build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    public final MediaBrowserCompat.MediaItem createMyPodcastsItem(Context context) {
        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
        builder.setMediaId("media_browse_my_podcasts");
        builder.setTitle(context.getString(R.string.my_podcasts));
        builder.setSubtitle(context.getString(R.string.library));
        builder.setIconBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_my_podcasts_selected));
        MediaDescriptionCompat description = builder.build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    public final MediaBrowserCompat.MediaItem createPlaylistsItem(Context context) {
        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
        builder.setMediaId("media_browse_playlists");
        builder.setTitle(context.getString(R.string.playlists));
        builder.setSubtitle(context.getString(R.string.browse_playlists));
        builder.setIconBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_splash_icon_dark));
        MediaDescriptionCompat description = builder.build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    public final FeedCacheStore getRepository(Context context) {
        return AppComponents.getInstance().getFeedCacheStore(context);
    }

    /**
     * Static forwarder to getSettings, used from the anonymous Callable in sendUpNext.
     */
    public static SettingsStore getSettingsFor(PgMediaSearchReceiver pgMediaSearchReceiver, Context fContext) {
        return pgMediaSearchReceiver.getSettings(fContext);
    }

    public final SettingsStore getSettings(Context context) {
        return AppComponents.getInstance().getSettingsStore(context);
    }

    public final void loadPlaylistEpisodes(final Context context, final BrowseRequest request, final String playlistId) {
        // Hiding completed episodes is decided per playlist id; for the offline view that id is
        // "offline".
        boolean hide = getSettings(context).isHideCompletedForPlaylist(playlistId);
        // The playlist id doubles as the context id of every episode item, so ids become
        // "<playlistId>|<episodeId>". On error the cause of the thrown value is logged and the
        // request is ended.
        AppComponents.getInstance().getPlaylistRepository(context).loadPlaylistWithEpisodes(playlistId, null, itemList -> sendEpisodes(context, request, itemList.getEntries(), hide, false, playlistId), error -> {
            DebugLogger.error("PodcastGuru", "Failed to retrieve playlist episode list for " + playlistId, ((Throwable) error).getCause());
            finishLoad(context, request);
        });

    }

    public final void sendUpNext(final Context context, final BrowseRequest request) {
        // The up-next list is the playlist currently held by the playlist engine's live data; with
        // none, an empty list is sent so the request still finishes.
        final PlaylistModel playlist = (PlaylistModel) PlaylistEngine.getInstance(context).getPlaylistLiveData().getValue();
        if (playlist == null) {
            // No active playlist
            DebugLogger.debug("PodcastGuru", "handleBrowseUpNext: No active playlist found");
            sendEpisodes(context, request, Collections.EMPTY_LIST, false, false, "upnextVP");
        } else {
            // The episode lookup runs in AsyncLoader's call and the result or error is delivered
            // through then, both paths ending in finishLoad.
            AsyncLoader.execute("load_up_next_episodes", context, new Callable<List<Episode>>() {
                @Override
                public List<Episode> call() throws Exception {
                    List<Episode> episodes = AppComponents.getInstance().getEpisodeRepository(context).getEpisodesByIds(playlist.getEpisodeIds());
                    int maxReranks = 3;
                    int currentIndex = -1;
                    String currentEpisodeId = playlist.getCurrentEpisodeId();
                    if (getSettingsFor(PgMediaSearchReceiver.this, context).isHideCompletedForPlaylist(playlist.getPlaylistId())) {
                        // When completed episodes are hidden, the current episode is kept even if
                        // complete, so the search for its index below can still find it.
                        episodes = episodes.stream().filter(pe -> !pe.isComplete() || pe.getEpisodeId().equals(currentEpisodeId)).collect(Collectors.toList());
                    }

                    if (currentEpisodeId == null) {
                        return episodes;
                    } else {
                        // Finds the current episode's position; if it is absent from the list,
                        // currentIndex stays -1 and the whole list is returned.
                        for (int i = 0; i < episodes.size(); i++) {
                            if (episodes.get(i).getEpisodeId().equals(currentEpisodeId)) {
                                currentIndex = i;
                                break;
                            }
                        }
                        // A current episode in the first three positions returns the whole list;
                        // otherwise the list is trimmed. For example, current at index 5 returns
                        // subList(3, size), so indexes 3 and 4 precede it.
                        if (currentIndex < maxReranks) {
                            return episodes;
                        } else {
                            // start two episodes before the current one
                            return episodes.subList(currentIndex - 2, episodes.size());
                        }
                    }
                }
            }).then(episodes -> sendEpisodes(context, request, episodes, false, false, "upnextVP"), error -> {
                DebugLogger.error("PodcastGuru", "Failed to retrieve up next episodes", error);
                finishLoad(context, request);
            });
        }
    }

    /**
     * Turns feed items into playable items, skipping completed ones when hideCompleted is set,
     * then sends them and releases the queue. The counter only counts added items and is checked
     * after adding, so at most 31 items are sent: after the 31st, i becomes 31 and exceeds 30.
     * includeContext is passed to buildEpisodeItem as its includeDate flag.
     */
    public final void sendEpisodes(Context context, BrowseRequest request, List<? extends FeedItem> items, boolean hideCompleted, boolean includeContext, String contextId) {
        int max = 30;
        int i = 0;
        ArrayList<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        for (FeedItem f : items) {
            if (hideCompleted && f.isComplete()) {
                continue;
            }
            mediaItems.add(buildEpisodeItem(context, f, contextId, includeContext));
            i++;
            if (i > max) {
                break;
            }
        }
        // Results are sent before finishLoad so that the reply for this request goes out before
        // any queued request is started.
        PodcastHelper.sendBrowseResults(context, request.requestId, mediaItems);
        finishLoad(context, request);
    }

    public final void sendItems(Context context, BrowseRequest request, ArrayList<MediaBrowserCompat.MediaItem> items) {
        PodcastHelper.sendBrowseResults(context, request.requestId, items);
        finishLoad(context, request);
    }

    /**
     * Ends the current request and synchronously starts the next queued one, if any. Because
     * handleRequest may finish synchronously, as the root menu does, this can chain through
     * several queued requests in one call stack.
     */
    public final void finishLoad(Context context, BrowseRequest request) {
        DebugLogger.debug("PodcastGuru", "onLoadFinish requestId=" + request.requestId + " mediaId=" + request.mediaId);
        busy = false;

        if (!pendingRequests.isEmpty()) {
            final BrowseRequest next = pendingRequests.poll();
            Objects.requireNonNull(next);
            handleRequest(context, next);
        }
    }

    /**
     * The media id is the podcast key, so browsing this item reaches the final branch of
     * handleRequest. The icon is getDisplayName parsed as a URI when non-empty, otherwise the
     * bundled no_album_art drawable.
     */
    public static MediaBrowserCompat.MediaItem buildPodcastItem(Context context, Podcast podcast) {
        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
        builder.setMediaId(podcast.getKey());
        builder.setTitle(podcast.getOwner());
        builder.setSubtitle(podcast.getTitle());
        builder.setDescription(podcast.getPublisher());

        if (TextUtils.isEmpty(podcast.getDisplayName())) {
            builder.setIconBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.no_album_art));
        } else {
            builder.setIconUri(Uri.parse(podcast.getDisplayName()));
        }

        MediaDescriptionCompat description = builder.build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    /**
     * Forwarder to buildPodcastItem, used by the my-podcasts observer.
     */
    public static MediaBrowserCompat.MediaItem podcastMediaItem(Context context, Podcast podcast) {
        return buildPodcastItem(context, podcast);
    }

    /**
     * getPosition supplies the count for the quantity string, used both to pick the plural form
     * and as its formatted argument; isEnabled picks both the plural resource (n_podcasts or
     * episodes) and the description string (smart_playlist or playlist).
     */
    public static MediaBrowserCompat.MediaItem buildPlaylistItem(Context context, ExtPlaylistInfo pi) {
        int k = pi.getPosition();
        int resid = pi.isEnabled() ? R.plurals.n_podcasts : R.plurals.episodes;
        int sub = pi.isEnabled() ? R.string.smart_playlist : R.string.playlist;
        String countText = context.getResources().getQuantityString(resid, k, k);

        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
        builder.setMediaId("playlist:" + pi.getId());
        builder.setTitle(pi.getType());
        builder.setSubtitle(countText);
        builder.setDescription(context.getString(sub));
        // The first entry, when there is one, is parsed as the icon URI; a null or empty entry
        // list falls back to no_album_art.
        if (pi.getEntries() == null || pi.getEntries().isEmpty()) {
            builder.setIconBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.no_album_art));
        } else {
            builder.setIconUri(Uri.parse(pi.getEntries().get(0)));
        }

        MediaDescriptionCompat description = builder.build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    /**
     * With includeDate the subtitle is the publish date formatted as "MMM d, yyyy" in the default
     * locale, replaced by the start time for a LiveEpisode that has one; otherwise it is the
     * item's collection name.
     */
    public static String formatSubtitle(FeedItem item, boolean includeDate) {
        String vpText;
        if (includeDate) {
            // A new SimpleDateFormat is built per call, since that class keeps mutable state while
            // formatting.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
            Date date = item.getPublishDate();
            if (item instanceof LiveEpisode && ((LiveEpisode) item).getStartTime() != null) {
                date = ((LiveEpisode) item).getStartTime();
            }
            vpText = sdf.format(date);
        } else {
            vpText = item.getCollectionName();
        }
        return vpText;
    }

    public static MediaBrowserCompat.MediaItem buildEpisodeItem(Context context, FeedItem item, String contextId, boolean includeDate) {
        // For example, context id "latestVP" and episode id "e7" give "latestVP|e7"; a null
        // context id leaves the bare episode id.
        String id = item.getId();
        // the context id and the episode id are joined with a pipe character
        String itemId = (contextId != null) ? contextId + "|" + id : id;
        String vpText = formatSubtitle(item, includeDate);

        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
        builder.setMediaId(itemId);
        builder.setTitle(item.getTitle());
        builder.setSubtitle(vpText);
        builder.setDescription(item.getAuthor());

        // Only Episode items carry a duration, stored under the standard metadata duration key in
        // the description extras; other feed items get no extras.
        if (item instanceof Episode) {
            Bundle bundle = new Bundle();
            bundle.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, ((Episode) item).getDuration());
            builder.setExtras(bundle);
        }

        if (TextUtils.isEmpty(item.getArtworkUrl())) {
            builder.setIconBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.no_album_art));
        } else {
            builder.setIconUri(Uri.parse(item.getArtworkUrl()));
        }

        MediaDescriptionCompat description = builder.build();
        // Episodes are flagged playable, unlike the menu, podcast and playlist items, which are
        // browsable.
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    /**
     * Pairs the client's request id, used to address the reply, with the media id that selects the
     * branch in handleRequest.
     */
    public static class BrowseRequest {
        public String requestId;
        public String mediaId;

        public BrowseRequest(String requestId, String mediaId) {
            this.requestId = requestId;
            this.mediaId = mediaId;
        }
    }
}
