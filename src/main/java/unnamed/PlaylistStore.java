/*
 * Implements PlaylistRepository over a local playlist database and shared preferences, through one
 * process-wide instance built by getInstance. The synchronous loaders first resolve a playlist,
 * creating and saving it if it is missing. They then fetch its episode ids or episodes with the
 * smart query or the stored-list query, depending on isEnabled, drop duplicate ids and clear a
 * stored current episode id that no longer appears. Asynchronous methods wrap these reads and the
 * database writes in AsyncLoader.execute or write, and hand results to callbacks. Where this class
 * wraps the callback itself, it skips the callback when Cancelable.isCancelledSafe reports
 * cancellation. Smart playlist age and number limits live in Prefs, keyed by playlist id, each
 * with its own last-save time.
 */
package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.playlist.model.ExtPlaylistInfo;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class PlaylistStore implements PlaylistRepository {
    /**
     * Created lazily by getInstance and shared by every later caller.
     */
    public static PlaylistStore instance;
    public final Context appContext;

    public PlaylistStore(Context context) {
        // Keeps the application context so the shared instance does not hold a shorter-lived
        // caller context such as an Activity.
        this.appContext = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot both see null and build two instances; the context
     * argument matters only on the first call, and later calls return the existing object.
     */
    public synchronized static PlaylistStore getInstance(Context context) {
        if (instance == null) {
            instance = new PlaylistStore(context);
        }
        return instance;
    }

    @Override
    public void loadQueue(Cancelable cancelable, Consumer<ApiError> onFinish) {
        // Builds a non-enabled queue model with the display name for a null argument, the current
        // date and an empty episode id list, then writes it through updatePlaylist, which calls
        // insertOrReplacePlaylist in a write task.
        PlaylistModel q = new PlaylistModel(new PlaylistInfo("queue", PlaylistUtils.getPlaylistDisplayName(null), null, new Date(), false), Collections.emptyList());
        updatePlaylist(q, cancelable, onFinish);
    }

    public static String defaultPlaylistTitle(Context context, String playlistId) {
        // Maps the reserved ids to their titles; any other id gets the literal "Untitled".
        // Switching on a String requires a non-null playlistId.
        switch (playlistId) {
            case "favorites":
                return context.getString(R.string.favorites);
            case "history":
                return context.getString(R.string.history);
            case "offline":
                return context.getString(R.string.offline);
            case "queue":
                return PlaylistUtils.getPlaylistDisplayName(null);
            default:
                return "Untitled";
        }
    }

    public final List<String> loadEpisodeIds(PlaylistInfo info, int limit) {
        String playlistId = info.getId();
        List<String> episodeIds;
        // Enabled playlists take the smart query, which also takes the feed cache store's sort
        // flag for this id and the age and number limits from Prefs; the others read their stored
        // episode list. Both queries are capped by limit.
        if (info.isEnabled()) {
            boolean smartPlaylistOffline = AppComponents.getInstance().getFeedCacheStore(appContext).isSortNewestFirst(playlistId);
            int ageLimit = getAgeLimit(playlistId);
            int numberLimit = getNumberLimit(playlistId);
            episodeIds = com.dranerex.podcastguru.repository.local.PlaylistRepository.getSmartPlaylistEpisodeIds(appContext, playlistId, smartPlaylistOffline, ageLimit, numberLimit, limit);
        } else {
            episodeIds = com.dranerex.podcastguru.repository.local.PlaylistRepository.getPlaylistEpisodeIds(appContext, playlistId, limit);
        }
        // Drop duplicate episode ids, keeping the first occurrence.
        HashSet<String> temp = new HashSet<>(episodeIds.size());
        // Removes through the iterator, so the list the repository returns must be mutable; the
        // set only remembers ids already kept. Example: [a, b, a, c] becomes [a, b, c].
        Iterator<String> it = episodeIds.iterator();
        while (it.hasNext()) {
            String episodeId = it.next();
            if (temp.contains(episodeId)) {
                it.remove();
            } else {
                temp.add(episodeId);
            }
        }
        return episodeIds;
    }

    public final PlaylistInfo getOrCreatePlaylist(String playlistId) {
        // A stored info is returned with its type refreshed by fillTitle; if nothing is stored, a
        // new non-enabled playlist with the default title is saved and returned, so even a read
        // can write.
        PlaylistInfo info = com.dranerex.podcastguru.repository.local.PlaylistRepository.getPlaylistInfo(appContext, playlistId);
        if (info == null) {
            return createPlaylist(appContext, playlistId, defaultPlaylistTitle(appContext, playlistId), false);
        } else {
            fillTitle(info);
            return info;
        }
    }

    public static PlaylistInfo createPlaylist(Context context, String playlistId, String defaultTitle, boolean enabled) {
        // The third constructor argument is null and the creation date is the current time; the
        // info is saved before it is returned.
        PlaylistInfo newInfo = new PlaylistInfo(playlistId, defaultTitle, null, new Date(), enabled);
        com.dranerex.podcastguru.repository.local.PlaylistRepository.savePlaylistInfo(context, newInfo);
        return newInfo;
    }

    public static void ensureFavoritesPlaylist(Context context) {
        // Creates only when the lookup returns null, so an existing favorites playlist is left as
        // it is.
        PlaylistInfo favorites = com.dranerex.podcastguru.repository.local.PlaylistRepository.getPlaylistInfo(context, "favorites");
        if (favorites == null) {
            createPlaylist(context, "favorites", defaultPlaylistTitle(context, "favorites"), false);
        }
    }

    @Override
    public synchronized PlaylistModel loadPlaylistContents(String playlistId) {
        // Order matters: the playlist must exist before its episodes are read, and the current id
        // is checked against the deduplicated list so that a stale id is cleared before the model
        // is built.
        PlaylistInfo info = getOrCreatePlaylist(playlistId);
        List<String> episodeIds = loadEpisodeIds(info, PlaylistModel.DELAY_MS);
        fixCurrentEpisodeId(info, episodeIds);
        return new PlaylistModel(info, episodeIds);
    }

    @Override
    public synchronized ItemWrapper loadPlaylistWithEpisodesSync(String playlistId) {
        PlaylistInfo info = getOrCreatePlaylist(playlistId);
        List<Episode> episodes;
        // Same smart-versus-stored choice as loadEpisodeIds, but these queries return Episode
        // objects instead of ids.
        if (info.isEnabled()) {
            boolean smartPlaylistOffline = AppComponents.getInstance().getFeedCacheStore(appContext).isSortNewestFirst(playlistId);
            int ageLimit = getAgeLimit(playlistId);
            int numberLimit = getNumberLimit(playlistId);
            episodes = com.dranerex.podcastguru.repository.local.PlaylistRepository.getSmartPlaylistEpisodes(appContext, playlistId, smartPlaylistOffline, ageLimit, numberLimit, PlaylistModel.DELAY_MS);
        } else {
            episodes = com.dranerex.podcastguru.repository.local.PlaylistRepository.getPlaylistEpisodes(appContext, playlistId, PlaylistModel.DELAY_MS);
        }
        // Drop episodes with duplicate ids, keeping the first occurrence.
        HashSet<String> temp = new HashSet<>(episodes.size());
        // Deduplicates by episode id, not by Episode identity; a later Episode with an id already
        // seen is removed from the list in place, so the list must be mutable.
        Iterator<Episode> it = episodes.iterator();
        while (it.hasNext()) {
            String episodeId = it.next().getEpisodeId();
            if (temp.contains(episodeId)) {
                it.remove();
            } else {
                temp.add(episodeId);
            }
        }
        // The ids are taken after deduplication, so they match the order and size of the episodes
        // passed to ItemWrapper.
        List<String> episodeIds = episodes.stream().map(Episode::getEpisodeId).collect(Collectors.toList());
        fixCurrentEpisodeId(info, episodeIds);
        return new ItemWrapper(new PlaylistModel(info, episodeIds), episodes);
    }

    public final void fixCurrentEpisodeId(PlaylistInfo info, List<String> episodeIds) {
        // The value from getTitle is treated here as the playlist's current episode id. If it is
        // set but absent from episodeIds, it is cleared both in storage and on info. A null id, or
        // one still present, leaves everything unchanged. Example: current id x with list [a, b]
        // becomes null.
        String currentEpisodeId = info.getTitle();
        if (currentEpisodeId != null && !episodeIds.contains(currentEpisodeId)) {
            String id = info.getId();
            com.dranerex.podcastguru.repository.local.PlaylistRepository.setPlaylistCurrentEpisodeId(appContext, id, null);
            info.setTitle(null);
            DebugLogger.debug("PodcastGuru", "Fixing (resetting) current episode id for playlist " + id);
        }
    }

    @Override
    public int getNumberLimit(String playlistId) {
        // Reads a per-playlist key; when nothing was saved, the result is whatever Prefs.getInt
        // returns by default.
        return Prefs.getInt(appContext, "smart_playlist_episode_number_limit:" + playlistId);
    }

    public void saveNumberLimit(String playlistId, int numberLimit, long saveTime) {
        // Negative numbers never allowed - clamp.
        if (numberLimit < 0) {
            numberLimit = 0;
        }
        // The save time goes under its own key, which getNumberLimitLastSaveTime reads back.
        // Example: numberLimit -3 is stored as 0.
        Prefs.putLong(appContext, "smart_playlist_episode_number_limit_last_save_time:" + playlistId, saveTime);
        Prefs.putInt(appContext, "smart_playlist_episode_number_limit:" + playlistId, numberLimit);
    }

    @Override
    public void loadPlaylistWithEpisodes(String playlistId, Cancelable cancelable, Callbacks.SuccessCallback<ItemWrapper> onSuccess, Callbacks.ErrorCallback onError) {
        // Runs loadPlaylistWithEpisodesSync on the repository that AppComponents returns, not
        // directly on this object, then hands the ItemWrapper or the error to the callbacks.
        AsyncLoader.execute("load_playlist_with_episodes", appContext, cancelable, () -> {
            return AppComponents.getInstance().getPlaylistRepository(appContext).loadPlaylistWithEpisodesSync(playlistId);
        }).then(onSuccess, onError);
    }

    public final void fillTitle(PlaylistInfo info) {
        // Non-editable playlists other than the queue get their type set to the default title for
        // their id, which is "Untitled" for an id outside the switch; editable ones and the queue
        // keep their stored values.
        if (!info.isEditable() && !"queue".equals(info.getId())) {
            info.setType(PlaylistStore.defaultPlaylistTitle(appContext, info.getId()));
        }
    }

    @Override
    public void notifyPlaylistChanged(String playlistId) {
        // Wraps the id in a mutable HashSet so the single-id and multi-id paths send the same
        // broadcast.
        notifyPlaylistsChanged(new HashSet<>(Collections.singleton(playlistId)));
    }

    public void notifyPlaylistsChanged(HashSet<String> playlistIds) {
        // An empty set sends nothing. The ids travel as a Serializable HashSet extra on a local
        // broadcast with action playlists_update, which only receivers in this app process get.
        if (!playlistIds.isEmpty()) {
            Intent intent = new Intent("playlists_update");
            intent.putExtra("playlists_update_playlist_ids", playlistIds);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        }
    }

    @Override
    public void updateCurrentEpisodeId(String playlistId, String episodeId, Cancelable cancelable, Runnable action) {
        // The Cancelable is not given to the write, so the id is stored even after cancellation,
        // which only suppresses action. action runs after both success and failure; a failure is
        // logged first.
        AsyncLoader.write("update_current_episode_id", appContext, () -> {
            com.dranerex.podcastguru.repository.local.PlaylistRepository.setPlaylistCurrentEpisodeId(appContext, playlistId, episodeId);
        }).then(result -> {
            if (action != null && !Cancelable.isCancelledSafe(cancelable)) {
                action.run();
            }
        }, error -> {
            DebugLogger.error("PodcastGuru", "Can't update current episode id for playlist " + playlistId, error);
            if (action != null && !Cancelable.isCancelledSafe(cancelable)) {
                action.run();
            }
        });
    }

    @Override
    public void loadPlaylistInfos(Cancelable cancellable, Callbacks.SuccessCallback<List<PlaylistInfo>> onSuccess, Callbacks.ErrorCallback onError) {
        // Reads the list from the repository that AppComponents returns, inside an
        // AsyncLoader.execute task, and forwards it to onSuccess or the error to onError.
        AsyncLoader.execute("db_load_playlist_infos", appContext, cancellable, () -> {
            return AppComponents.getInstance().getPlaylistRepository(appContext).getPlaylists();
        }).then(onSuccess, onError);
    }

    @Override
    public void loadSmartPlaylistPodcasts(String playlistId, Cancelable cancellable, Callbacks.SuccessCallback<List<String>> onSuccess, Callbacks.ErrorCallback onError) {
        AsyncLoader.execute("db_load_smart_playlist_podcasts", appContext, cancellable, () -> {
            return com.dranerex.podcastguru.repository.local.PlaylistRepository.getSmartPlaylistPodcastIds(appContext, playlistId);
        }).then(onSuccess, onError);
    }

    @Override
    public void updatePlaylistEpisodes(PlaylistInfo info, List<String> episodeIds, Cancelable cancellable, Consumer<ApiError> onFinish) {
        // Load, merge, check and write all run in one write task. loadPlaylistContents creates the
        // playlist if it is missing, and addMissingEpisodes is applied with the given ids before
        // the size check, so the limit counts the merged list.
        AsyncLoader.write("db_update_playlist", appContext, () -> {
            PlaylistModel model = AppComponents.getInstance().getPlaylistRepository(appContext).loadPlaylistContents(info.getId());
            model.addMissingEpisodes(episodeIds);
            // Only user-created names are capped. The throw happens before
            // insertOrReplacePlaylist, so nothing is written, and the error branch passes the
            // error to onFinish unless the caller cancelled.
            if (PlaylistModel.isUserCreatedName(model.getPlaylistId()) && model.getEpisodeIds().size() > PlaylistModel.DELAY_MS) {
                throw new LimitExceededException();
            }
            com.dranerex.podcastguru.repository.local.PlaylistRepository.insertOrReplacePlaylist(appContext, model);
        }).then(result -> {
            if (onFinish != null && !Cancelable.isCancelledSafe(cancellable)) {
                onFinish.accept(null);
            }
        }, error -> {
            if (onFinish != null && !Cancelable.isCancelledSafe(cancellable)) {
                onFinish.accept(error);
            }
        });
    }

    @Override
    public void updatePlaylist(PlaylistModel model, Cancelable cancellable, Consumer<ApiError> onFinish) {
        // Writes the model as given; unlike updatePlaylistEpisodes there is no merge and no size
        // check. onFinish gets null on success or the error on failure, and nothing once the
        // caller cancelled.
        AsyncLoader.write("db_update_playlist", appContext, () -> {
            com.dranerex.podcastguru.repository.local.PlaylistRepository.insertOrReplacePlaylist(appContext, model);
        }).then(result -> {
            if (onFinish != null && !Cancelable.isCancelledSafe(cancellable)) {
                onFinish.accept(null);
            }
        }, error -> {
            if (onFinish != null && !Cancelable.isCancelledSafe(cancellable)) {
                onFinish.accept(error);
            }
        });
    }

    @Override
    public void loadPlaylist(String id, Cancelable cancellable, Callbacks.SuccessCallback<PlaylistModel> onSuccess, Callbacks.ErrorCallback onError) {
        // Goes through loadPlaylistContents, which may create and save the playlist as a side
        // effect.
        AsyncLoader.execute("load_playlist", appContext, cancellable, () -> {
            return AppComponents.getInstance().getPlaylistRepository(appContext).loadPlaylistContents(id);
        }).then(onSuccess, onError);
    }

    @Override
    public void loadExtendedPlaylistInfos(boolean wantSmartPlaylists, Cancelable cancellable, Callbacks.SuccessCallback<PlaylistRepository.LoadResult> onSuccess, Callbacks.ErrorCallback onError) {
        AsyncLoader.execute("db_load_extended_playlist_infos", appContext, cancellable, () -> {
            // Both lookup maps are built once from every playlist before filtering and are reused
            // for each buildExtendedInfo call below.
            List<PlaylistInfo> infos = AppComponents.getInstance().getPlaylistRepository(appContext).getPlaylists();
            Map<String, List<String>> artworkUrls = getEpisodeCounts(infos);
            Map<String, Integer> playedCounters = getPlayedCounts(infos);
            // Non-reserved playlists always stay. A reserved id stays only when its count is
            // present and above zero; a reserved id with count 0 or no entry is dropped.
            infos = infos.stream().filter(info -> {
                String id = info.getId();
                if (!PlaylistModel.RESERVED_NAMES.contains(id)) {
                    return true;
                }
                Integer count = playedCounters.get(info.getId());
                return count != null && count > 0;
            }).collect(Collectors.toList());
            // Stays null in the result when wantSmartPlaylists is false.
            List<ExtPlaylistInfo> smartPlaylistInfos = null;
            if (wantSmartPlaylists) {
                // Loads the episode ids of every listed playlist, one query each. Only playlists
                // with at least one downloaded episode are kept.
                smartPlaylistInfos = infos.stream().filter(p -> anyPlaylistHasEpisodes(appContext, loadEpisodeIds(p, PlaylistModel.DELAY_MS)))
                        .map(p -> buildExtendedInfo(p, artworkUrls, playedCounters)).collect(Collectors.toList());
            }
            // Built from the same filtered infos but without the downloaded-episode test, so the
            // list above is a subset of this one, with each of its entries built a second time.
            List<ExtPlaylistInfo> playlistInfos = infos.stream().map(p -> buildExtendedInfo(p, artworkUrls, playedCounters)).collect(Collectors.toList());
            LoadResult result = new PlaylistRepository.LoadResult(playlistInfos, smartPlaylistInfos);
            return result;
        }).then(onSuccess, onError);
    }

    public static boolean anyPlaylistHasEpisodes(Context context, List<String> list) {
        // Waits on awaitInit before any lookup. The scan stops at the first downloaded id, and an
        // empty list returns false.
        OfflineEpisodeRepository index = OfflineEpisodeRepository.getInstance(context);
        index.awaitInit();
        for (String episodeId : list) {
            if (index.isDownloadedById(episodeId)) {
                return true;
            }
        }
        return false;
    }

    public final Map<String, List<String>> getEpisodeCounts(List<PlaylistInfo> infos) {
        // Splits ids by isEnabled: non-enabled ids go to the stored-list artwork query and enabled
        // ids to the smart one. putAll merges the smart map into the first, so the first map must
        // be mutable and a smart entry wins on a shared key. With no enabled playlists the second
        // query is skipped. The result maps playlist id to artwork URLs.
        List<String> fixedIds = infos.stream().filter(i -> !i.isEnabled()).map(PlaylistInfo::getId).collect(Collectors.toList());
        List<String> smartIds = infos.stream().filter(PlaylistInfo::isEnabled).map(PlaylistInfo::getId).collect(Collectors.toList());
        Map<String, List<String>> artworkUrls = com.dranerex.podcastguru.repository.local.PlaylistRepository.getPlaylistArtworkUrls(appContext, fixedIds);
        if (smartIds.isEmpty()) {
            return artworkUrls;
        }
        Map<String, List<String>> podcastIdToImageUrl = com.dranerex.podcastguru.repository.local.PlaylistRepository.getSmartPlaylistArtworkUrls(appContext, smartIds);
        artworkUrls.putAll(podcastIdToImageUrl);
        return artworkUrls;
    }

    public static ExtPlaylistInfo buildExtendedInfo(PlaylistInfo p, Map<String, List<String>> episodeCounts, Map<String, Integer> playedCounts) {
        String playlistId = p.getId();
        // A playlist missing from playedCounts gets 0 and one missing from episodeCounts gets an
        // empty list, so every info yields an ExtPlaylistInfo.
        Integer playedCounter = playedCounts.get(playlistId);
        if (playedCounter == null) {
            playedCounter = 0;
        }
        return new ExtPlaylistInfo(p, playedCounter, episodeCounts.getOrDefault(playlistId, Collections.emptyList()));
    }

    public final Map<String, Integer> getPlayedCounts(List<PlaylistInfo> infos) {
        // Same split and merge as getEpisodeCounts, but with counts: stored counts for non-enabled
        // ids, smart podcast counts for enabled ids, the latter winning on a shared key.
        List<String> fixedIds = infos.stream().filter(p -> !p.isEnabled()).map(PlaylistInfo::getId).collect(Collectors.toList());
        List<String> smartIds = infos.stream().filter(PlaylistInfo::isEnabled).map(PlaylistInfo::getId).collect(Collectors.toList());
        Map<String, Integer> counters = com.dranerex.podcastguru.repository.local.PlaylistRepository.getPlaylistEpisodeCounts(appContext, fixedIds);
        if (smartIds.isEmpty()) {
            return counters;
        }
        Map<String, Integer> podcastIdToCount = com.dranerex.podcastguru.repository.local.PlaylistRepository.getSmartPlaylistPodcastCounts(appContext, smartIds);
        counters.putAll(podcastIdToCount);
        return counters;
    }

    @Override
    public void loadExtendedPlaylistInfo(String id, Cancelable cancellable, Callbacks.SuccessCallback<ExtPlaylistInfo> onSuccess, Callbacks.ErrorCallback onError) {
        AsyncLoader.execute("db_load_extended_playlist_info", appContext, cancellable, () -> {
            // getOrCreatePlaylist may save a new playlist, so this load can write. The single info
            // goes through the same helpers as the list version, but with no reserved-name filter.
            PlaylistInfo info = getOrCreatePlaylist(id);
            List<PlaylistInfo> infos = Collections.singletonList(info);
            Map<String, List<String>> artworkUrls = getEpisodeCounts(infos);
            Map<String, Integer> playedCounters = getPlayedCounts(infos);
            ExtPlaylistInfo result = buildExtendedInfo(info, artworkUrls, playedCounters);
            return result;
        }).then(onSuccess, onError);
    }

    @Override
    public int getAgeLimit(String playlistId) {
        // Same key scheme as the number limit, with its own last-save-time key.
        return Prefs.getInt(appContext, "smart_playlist_episode_age_limit:" + playlistId);
    }

    @Override
    public void setAgeLimit(String playlistId, int ageLimit) {
        // Stamps the current wall-clock time as the save time; saveAgeLimit clamps negative
        // values.
        saveAgeLimit(playlistId, ageLimit, System.currentTimeMillis());
    }

    @Override
    public long getAgeLimitLastSaveTime(String playlistId) {
        return Prefs.getLong(appContext, "smart_playlist_episode_age_limit_last_save_time:" + playlistId);
    }

    @Override
    public long getNumberLimitLastSaveTime(String playlistId) {
        return Prefs.getLong(appContext, "smart_playlist_episode_number_limit_last_save_time:" + playlistId);
    }

    @Override
    public void setNumberLimit(String playlistId, int number) {
        saveNumberLimit(playlistId, number, System.currentTimeMillis());
    }

    /**
     * This and addPodcastsToSmartPlaylist call the same repository method and differ in its final
     * argument, true here and false there.
     */
    @Override
    public void saveSmartPlaylistPodcasts(String playlistId, List<String> podcastIds, Cancelable cancellable, Consumer<ApiError> onFinish) {
        AsyncLoader.write("db_save_smart_playlist_podcasts", appContext, () -> {
            // A list larger than PlaylistModel.DELAY_MS is rejected before anything is written.
            // addPodcastsToSmartPlaylist has no such check.
            if (podcastIds.size() > PlaylistModel.DELAY_MS) {
                throw new PlaylistRepository.LimitExceededException();
            }
            com.dranerex.podcastguru.repository.local.PlaylistRepository.saveSmartPlaylistPodcasts(appContext, podcastIds, playlistId, true);
        }).then(result -> {
            if (onFinish != null && !Cancelable.isCancelledSafe(cancellable)) {
                onFinish.accept(null);
            }
        }, error -> {
            if (onFinish != null && !Cancelable.isCancelledSafe(cancellable)) {
                onFinish.accept(error);
            }
        });
    }

    @Override
    public void addPodcastsToSmartPlaylist(String playlistId, List<String> podcastIds, Cancelable cancellable, Consumer<ApiError> onFinish) {
        AsyncLoader.write("add_podcasts_to_smart_playlist", appContext, () -> {
            com.dranerex.podcastguru.repository.local.PlaylistRepository.saveSmartPlaylistPodcasts(appContext, podcastIds, playlistId, false);
        }).then(result -> {
            if (onFinish != null && !Cancelable.isCancelledSafe(cancellable)) {
                onFinish.accept(null);
            }
        }, error -> {
            if (onFinish != null && !Cancelable.isCancelledSafe(cancellable)) {
                onFinish.accept(error);
            }
        });
    }

    @Override
    public void setIsFavorite(String episodeId, boolean isFavorite, Cancelable cancellable, Callbacks.SuccessCallback<Void> onSuccess, Callbacks.ErrorCallback onError) {
        // The task name carries the episode id. ensureFavoritesPlaylist runs first so the
        // favorites playlist exists before the episode's favorite flag is written.
        AsyncLoader.write("set_is_favorite:" + episodeId, appContext, () -> {
            ensureFavoritesPlaylist(appContext);
            com.dranerex.podcastguru.repository.local.PlaylistRepository.setEpisodeIsFavorite(appContext, episodeId, isFavorite);
        }).then(result -> {
            if (onSuccess != null && !Cancelable.isCancelledSafe(cancellable)) {
                // onSuccess receives the task result, which for this Void task is null.
                onSuccess.onSuccess(result);
            }
        }, error -> {
            if (onError != null && !Cancelable.isCancelledSafe(cancellable)) {
                onError.onError(error);
            }
        });
    }

    @Override
    public void isFavorite(String episodeId, Cancelable cancellable, Callbacks.SuccessCallback<Boolean> onSuccess, Callbacks.ErrorCallback onError) {
        AsyncLoader.execute("check_is_favorite:" + episodeId, appContext, cancellable, () -> {
            return com.dranerex.podcastguru.repository.local.PlaylistRepository.isEpisodeFavorite(appContext, episodeId);
        }).then(onSuccess, onError);
    }

    @Override
    public void addToHistory(Episode episode, Cancelable cancellable, Consumer<ApiError> onFinish) {
        AsyncLoader.write("db_add_to_history_playlist", appContext, () -> {
            com.dranerex.podcastguru.repository.local.PlaylistRepository.addToHistoryPlaylist(appContext, episode);
        }).then(result -> {
            if (onFinish != null && !Cancelable.isCancelledSafe(cancellable)) {
                onFinish.accept(null);
            }
        }, error -> {
            // The failure is logged even when the caller cancelled; onFinish gets null or the
            // error only when not cancelled.
            DebugLogger.error("PodcastGuru", "addToHistoryPlaylist failed", error);
            if (onFinish != null && !Cancelable.isCancelledSafe(cancellable)) {
                onFinish.accept(error);
            }
        });
    }

    public void saveAgeLimit(String playlistId, int ageLimitDays, long saveTime) {
        // Negative numbers never allowed - clamp.
        if (ageLimitDays < 0) {
            ageLimitDays = 0;
        }
        // The save time is written first, under its own key. Example: ageLimitDays -7 is stored as
        // 0.
        Prefs.putLong(appContext, "smart_playlist_episode_age_limit_last_save_time:" + playlistId, saveTime);
        Prefs.putInt(appContext, "smart_playlist_episode_age_limit:" + playlistId, ageLimitDays);
    }

    @Override
    public void getCustomPlaylistCount(Cancelable cancellable, Callbacks.SuccessCallback<Integer> onSuccess, Callbacks.ErrorCallback onError) {
        AsyncLoader.execute("get_count_of_custom_playlists", appContext, cancellable, () -> {
            // Counts the entries of getPlaylists whose isEditable is true; the long from count is
            // cast to int.
            return (int) AppComponents.getInstance().getPlaylistRepository(appContext).getPlaylists().stream().filter(PlaylistInfo::isEditable).count();
        }).then(onSuccess, onError);
    }

    @Override
    public void deletePlaylist(String id, Cancelable cancelable, Consumer<Boolean> onFinish) {
        // User-created ids are only marked deleted and other ids are deleted outright; the
        // repository's boolean decides the outcome. This task gets no Cancelable.
        AsyncLoader.execute("delete_playlist:" + id, appContext, () -> {
            if (PlaylistModel.isUserCreatedName(id)) {
                return com.dranerex.podcastguru.repository.local.PlaylistRepository.markPlaylistDeleted(appContext, id);
            } else {
                return com.dranerex.podcastguru.repository.local.PlaylistRepository.deletePlaylist(appContext, id);
            }
        }).then((result) -> {
            if (onFinish != null && !Cancelable.isCancelledSafe(cancelable)) {
                onFinish.accept(result);
            }
            // The listen-time playlist count is refreshed whenever deletion reported true, even
            // when the caller cancelled and onFinish was skipped.
            if (result.booleanValue()) {
                ListenTimeTracker.getInstance(appContext).refreshPlaylistCount();
            }
        }, error -> {
            // A failure reaches onFinish as false, so callers see errors and unsuccessful deletes
            // the same way.
            DebugLogger.error("PodcastGuru", "Can't delete playlist " + id, error);
            if (onFinish != null && !Cancelable.isCancelledSafe(cancelable)) {
                onFinish.accept(false);
            }
        });
    }

    @Override
    public void deleteEpisodes(String id, Cancelable cancellable, Callbacks.SuccessCallback<Void> onSuccess, Callbacks.ErrorCallback onError) {
        AsyncLoader.write("delete_playlist_episodes:" + id, appContext, () -> {
            // Same split as deletePlaylist: user-created playlists have their episodes marked
            // deleted, the others have them removed.
            if (PlaylistModel.isUserCreatedName(id)) {
                com.dranerex.podcastguru.repository.local.PlaylistRepository.markPlaylistEpisodesDeleted(appContext, id);
            } else {
                com.dranerex.podcastguru.repository.local.PlaylistRepository.deletePlaylistEpisodes(appContext, id);
            }
        }).then((result) -> {
            if (onSuccess != null && !Cancelable.isCancelledSafe(cancellable)) {
                onSuccess.onSuccess(result);
            }
        }, error -> {
            if (onError != null && !Cancelable.isCancelledSafe(cancellable)) {
                onError.onError(error);
            }
        });
    }

    @Override
    public synchronized List<PlaylistInfo> getPlaylists() {
        // Synchronized like the other synchronous loaders; favorites is ensured first so it exists
        // before the list is read below.
        ensureFavoritesPlaylist(appContext);
        List<PlaylistInfo> playlists = new ArrayList<>();
        HashSet<String> playlistNames = new HashSet<>();
        // Ids that are never listed, whatever their type.
        playlistNames.add("android_auto_potential");
        playlistNames.add("queue");
        boolean historyEnabled = AppComponents.getInstance().getAppSettings(appContext).isHistoryPlaylistEnabled();
        for (PlaylistInfo p : com.dranerex.podcastguru.repository.local.PlaylistRepository.getPlaylists(appContext)) {
            // The history playlist appears only when the app setting enables it.
            if ("history".equals(p.getId()) && !historyEnabled) {
                // Hide the history playlist.
                continue;
            }
            // The type test must run before fillTitle, because fillTitle overwrites the type of
            // non-editable playlists with their default title; skipped entries never reach
            // fillTitle.
            if ("Autoplaylist".equals(p.getType()) || playlistNames.contains(p.getId())) {
                continue;
            }
            fillTitle(p);
            playlists.add(p);
        }
        return playlists;
    }
}
