/*
 * Backs a now-playing screen with LiveData for the current feed item, its podcast, subscription
 * and favorite flags, chapters, transcript, value splits, live status and the next playlist
 * episode. The constructor hooks up a playlist observer, two local broadcast receivers and a
 * live-value listener, and onCleared removes the same four. Callers set feedItemId and podcastId,
 * then loadFeedItem fetches the episode and fans out to the episode, chapter, favorite, transcript
 * and podcast loads. Most asynchronous callbacks compare a captured id, item or sequence number
 * with the current one and drop results that arrive after it changed.
 */
package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dranerex.kitchensink.audio.PodcastAudioService;
import com.dranerex.kitchensink.audio.chapter.ChaptersRepository;
import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.podcastguru.application.PgApplication;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.LiveEpisode;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.tpi.PodcastIndexRepository;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

public class NowPlayingViewModel extends ServiceViewModel {
    /**
     * Cleared whenever the feed item id changes; when it is not null, loadFeedContent hands it
     * straight to its consumer.
     */
    public List cachedChapters;
    public String feedItemId;
    /**
     * Bumped for each next-episode request; a callback publishes only if its captured number is
     * still the latest.
     */
    public long loadSequence;
    public String podcastId;
    /**
     * Set by deferRefresh and consumed by resumePendingRefresh.
     */
    public boolean refreshPending;
    /**
     * Live status is forwarded only while this is true; setWasLive maintains it.
     */
    public boolean wasLive;
    public final androidx.lifecycle.MutableLiveData subscribed = new androidx.lifecycle.MutableLiveData(Boolean.valueOf(false));
    public final androidx.lifecycle.MutableLiveData podcast = new androidx.lifecycle.MutableLiveData();
    public final androidx.lifecycle.MutableLiveData feedItem = new androidx.lifecycle.MutableLiveData();
    public final androidx.lifecycle.MutableLiveData episodeLoadResult = new androidx.lifecycle.MutableLiveData();
    public final androidx.lifecycle.MutableLiveData unsubscribeError = new androidx.lifecycle.MutableLiveData();
    public final androidx.lifecycle.MutableLiveData favorite = new androidx.lifecycle.MutableLiveData();
    public final androidx.lifecycle.MutableLiveData chapters = new androidx.lifecycle.MutableLiveData();
    public final androidx.lifecycle.MutableLiveData transcript = new androidx.lifecycle.MutableLiveData();
    public final androidx.lifecycle.MutableLiveData podcastValues = new androidx.lifecycle.MutableLiveData();
    public final androidx.lifecycle.MutableLiveData liveStatus = new androidx.lifecycle.MutableLiveData();
    public final androidx.lifecycle.MutableLiveData nextEpisode = new androidx.lifecycle.MutableLiveData();
    /**
     * Recomputes nextEpisode on each playlist change. A null playlist, or one with fewer than two
     * episode ids, has no next episode, so the value is cleared.
     */
    public final androidx.lifecycle.Observer playbackListener = value -> {
        PlaylistModel playlist = (PlaylistModel) value;
        if (playlist == null || playlist.getEpisodeIds().size() < 2) {
            this.nextEpisode.setValue(null);
            return;
        }
        String currentItemId = playlist.getCurrentEpisodeId();
        boolean enabled = AppComponents.getInstance().getSettingsStore(getAppContext()).isHideCompletedForPlaylist(playlist.getPlaylistId());
        // Example: two quick playlist changes issue sequences 1 and 2; if the answer for 1 arrives
        // after 2 was issued, it no longer matches and is dropped.
        long sequence = this.loadSequence + 1;
        this.loadSequence = sequence;
        getPlaybackService().loadNextEpisode(playlist.getEpisodeIds(), currentItemId, enabled, false, createCancellationFlag(), result -> {
            // Ignore results of superseded requests
            if (sequence != this.loadSequence) {
                return;
            }
            if (result.isSuccess()) {
                this.nextEpisode.setValue((Episode) result.getData());
            } else {
                DebugLogger.error("PodcastGuru", "Can't load next episode", result.getError());
                this.nextEpisode.setValue(null);
            }
        });
    };
    public final BroadcastReceiver favoritesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is a Set of updated playlist ids. Only a set containing "favorites"
            // triggers a refresh; a missing extra is ignored.
            Set set = (Set) intent.getSerializableExtra("playlists_update_playlist_ids");
            if (set != null && set.contains("favorites")) {
                NowPlayingViewModel.this.refreshFavorite();
            }
        }
    };
    public final BroadcastReceiver chaptersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's extras are not read. Chapters are pulled from the audio service, and
            // nothing changes if the service or its chapter list is null.
            PodcastAudioService audioService = PgApplication.getInstance().getAudioService();
            if (audioService != null && audioService.getChapters() != null) {
                DebugLogger.debug("PodcastGuru", "Got chapters from AudioService: " + audioService.getChapters().size());
                NowPlayingViewModel.this.chapters.setValue(audioService.getChapters());
            }
        }
    };
    public final LivePodcastValueManager.LiveValueListener liveStatusListener = new LivePodcastValueManager.LiveValueListener() {
        @Override
        public void onLiveValueChanged(LivePodcastValueManager.LiveValueState state) {
            // Changes arriving while wasLive is false are dropped, which is why setWasLive seeds
            // the current value when it turns true.
            if (NowPlayingViewModel.this.wasLive) {
                NowPlayingViewModel.this.liveStatus.setValue(state);
            }
        }
    };

    public void setFeedItemId(String feedItemId) {
        // Objects.equals tolerates null ids. Only a real change wipes chapters, cached chapters
        // and transcript, so setting the same id again keeps them.
        if (!Objects.equals(feedItemId, this.feedItemId)) {
            this.chapters.setValue(null);
            this.cachedChapters = null;
            this.transcript.setValue(null);
        }
        this.feedItemId = feedItemId;
    }

    public void setPodcastId(String podcastId) {
        this.podcastId = podcastId;
    }

    public PlaybackEvent getTranscript() {
        return (PlaybackEvent) this.transcript.getValue();
    }

    public androidx.lifecycle.MutableLiveData getTranscriptLiveData() {
        return this.transcript;
    }

    public androidx.lifecycle.LiveData<Boolean> getFavoriteLiveData() {
        return this.favorite;
    }

    public androidx.lifecycle.LiveData<DbResult<ProductDetailsRecord>> getEpisodeLiveData() {
        return this.episodeLoadResult;
    }

    public androidx.lifecycle.LiveData getPodcastLiveData() {
        return this.podcast;
    }

    public List getChapters() {
        return (List) this.chapters.getValue();
    }

    public androidx.lifecycle.LiveData getChaptersLiveData() {
        return this.chapters;
    }

    public androidx.lifecycle.MutableLiveData getPodcastValuesLiveData() {
        return this.podcastValues;
    }

    public androidx.lifecycle.LiveData<ErrorEvent<Integer>> getUnsubscribeErrorLiveData() {
        return this.unsubscribeError;
    }

    public androidx.lifecycle.LiveData<Boolean> getSubscribedLiveData() {
        return this.subscribed;
    }

    public androidx.lifecycle.LiveData<FeedItem> getFeedItemLiveData() {
        return this.feedItem;
    }

    public String getFeedItemId() {
        return this.feedItemId;
    }

    public String getPodcastId() {
        return this.podcastId;
    }

    public FeedItem getFeedItem() {
        return (FeedItem) this.feedItem.getValue();
    }

    public Podcast getPodcast() {
        return (Podcast) this.podcast.getValue();
    }

    public List getPodcastValues() {
        return (List) this.podcastValues.getValue();
    }

    public androidx.lifecycle.MutableLiveData<LivePodcastValueManager.LiveValueState> getLiveStatus() {
        return this.liveStatus;
    }

    public androidx.lifecycle.LiveData<Episode> getNextEpisodeLiveData() {
        return this.nextEpisode;
    }

    public boolean isSubscribed() {
        // A null value counts as not subscribed.
        Boolean bool = (Boolean) this.subscribed.getValue();
        return bool != null && bool.booleanValue();
    }

    public NowPlayingViewModel(Application application) {
        super(application);
        // observeForever has no lifecycle owner, so this observer, the receivers and the listener
        // stay registered until onCleared removes them.
        PlaylistEngine.getInstance(application).getPlaylistLiveData().observeForever(this.playbackListener);
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(this.favoritesReceiver, new IntentFilter("playlists_update"));
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(this.chaptersReceiver, new IntentFilter("action_chapters_loaded"));
        LivePodcastValueManager.getInstance(getAppContext()).addListener(this.liveStatusListener);
    }

    public final void checkSubscriptionState() {
        // The id is captured so that a map delivered after podcastId changed is ignored; a null
        // map is logged and leaves subscribed as it was.
        String currentPodcast = this.podcastId;
        if (currentPodcast != null) {
            Subscriptions.observeOnce(getEpisodeService().getAllSubscriptionsLiveData(), value -> {
                Map map = (Map) value;
                if (currentPodcast.equals(this.podcastId)) {
                    if (map == null) {
                        DebugLogger.error("PodcastGuru", "Can't get podcastsMap");
                        return;
                    }
                    DebugLogger.debug("PodcastGuru", "subscription state check completed");
                    this.subscribed.setValue(Boolean.valueOf(map.containsKey(currentPodcast)));
                }
            });
        }
    }

    public void subscribe() {
        if (getPodcast() != null) {
            // subscribed flips to true as soon as the request is issued; the call passes no
            // callbacks, so its outcome is not observed here.
            getEpisodeService().subscribe(getPodcast(), null, null, null);
            setSubscribed(true);
        }
    }

    public void unsubscribe(Runnable onSuccess, Cancelable cancelable) {
        if (getPodcast() != null) {
            // A null exception means success: subscribed becomes false and onSuccess runs.
            // Otherwise onSuccess is skipped, an ErrorEvent with the failed_to_unsubscribe string
            // is posted, and the podcast key is logged.
            getEpisodeService().unsubscribe(getPodcast(), cancelable, (Consumer<Exception>) exception -> {
                if (exception == null) {
                    setSubscribed(false);
                    onSuccess.run();
                    return;
                }
                this.unsubscribeError.setValue(new ErrorEvent(com.dranerex.podcastguru.R.string.failed_to_unsubscribe));
                DebugLogger.error("PodcastGuru", "Failed to unsubscribe to podcast: " + getPodcast().getKey(), exception);
            });
        }
    }

    public void setWasLive(boolean live) {
        // Only the false-to-true transition, with a LiveEpisode as the feed item, seeds liveStatus
        // from the manager's current value, because the listener only reports later changes.
        // wasLive is updated afterwards in every case.
        if (live && !this.wasLive) {
            if (getFeedItem() instanceof LiveEpisode) {
                LivePodcastValueManager.LiveValueState liveValueState = LivePodcastValueManager.getInstance(getAppContext()).getCurrentValue();
                this.liveStatus.setValue(liveValueState);
            }
        }
        this.wasLive = live;
    }

    public void setSubscribed(boolean value) {
        this.subscribed.setValue(Boolean.valueOf(value));
    }

    public void setFavorite(boolean value) {
        FeedItem feedItem = (FeedItem) this.feedItem.getValue();
        // Only episodes can be favorited, and the LiveData is updated at once rather than after
        // the service call.
        if (feedItem instanceof Episode) {
            getSearchService().setIsFavorite(feedItem.getId(), value, createCancellationFlag(), null, null);
            this.favorite.setValue(Boolean.valueOf(value));
        }
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Undoes each registration made in the constructor; without it the view model keeps
        // receiving updates after being cleared.
        PlaylistEngine.getInstance(getAppContext()).getPlaylistLiveData().removeObserver(this.playbackListener);
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(this.favoritesReceiver);
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(this.chaptersReceiver);
        LivePodcastValueManager.getInstance(getAppContext()).removeListener(this.liveStatusListener);
    }

    public void loadFeedItem(final Cancelable cancelable) {
        // On success the episode is stored in feedItem first, because loadEpisode, loadChapters,
        // refreshFavorite and loadTranscript all read it back; live episodes skip the transcript.
        // On failure the id is retried as a generic feed item, and only a successful result is
        // published, with none of the follow-up loads.
        getPlaybackService().loadEpisode(this.feedItemId, cancelable, result -> {
            if (result.isSuccess()) {
                Episode episode = (Episode) result.getData();
                this.feedItem.setValue(episode);
                loadEpisode();
                loadChapters();
                refreshFavorite();
                if (!episode.isLive()) {
                    loadTranscript();
                    return;
                }
                return;
            }
            getPlaybackService().loadFeedItem(this.feedItemId, cancelable, result2 -> {
                if (result2.isSuccess()) {
                    this.feedItem.setValue((FeedItem) result2.getData());
                }
            });
        });
        // Starts right away, in parallel with the episode load.
        refreshPodcast();
    }

    public final void refreshPodcast() {
        // Clearing the podcast also clears podcastValues through updatePodcastState, so the
        // previous item's data is not shown while loading.
        this.podcast.setValue(null);
        updatePodcastState();
        final String requestedId = this.feedItemId;
        getEpisodeService().loadPodcastForEpisode(this.feedItemId, createCancellationFlag(), result -> {
            // Results for a feed item id that has since changed are dropped; a failed lookup falls
            // back to loadPodcast with the separately supplied podcastId.
            if (Objects.equals(this.feedItemId, requestedId)) {
                if (result.isSuccess()) {
                    this.podcast.setValue((Podcast) result.getData());
                    updatePodcastState();
                    checkSubscriptionState();
                    return;
                }
                loadPodcast(this.podcastId);
            }
        });
    }

    public final void loadPodcast(String podcastId) {
        // A null id, or one that Podcast.isPersistable rejects, is only logged and leaves podcast
        // unset. Otherwise the details callback publishes only if podcastId is unchanged, then
        // refreshes the values and subscription state; errors are only logged.
        if (podcastId == null) {
            DebugLogger.error("PodcastGuru", "No podcastId supplied to NowPlayingFragment");
        } else if (!Podcast.isPersistable(podcastId)) {
            DebugLogger.debug("PodcastGuru", "Unable to fetch podcast from iTunes, non-iTunes podcastId: ".concat(podcastId));
        } else {
            PodcastHelper.loadPodcastDetails(getAppContext(), podcastId, null, data -> {
                if (podcastId.equals(this.podcastId)) {
                    this.podcast.setValue(((PodcastData) data).podcast);
                    updatePodcastState();
                    checkSubscriptionState();
                }
            }, apiError -> DebugLogger.error("PodcastGuru", "Error loading podcast from itunes", ((ApiError) apiError).getCause()));
        }
    }

    public final void updatePodcastState() {
        Podcast podcast = getPodcast();
        if (podcast == null) {
            this.podcastValues.setValue(null);
            return;
        }
        // Value splits are published immediately. If the first value is missing or
        // PodcastIndexRepository reports it stale, a refresh may later replace the list with that
        // single value.
        this.podcastValues.setValue(podcast.getValueSplits());
        PodcastValue value = podcast.getFirstValue();
        if (value == null || PodcastIndexRepository.isStale(value)) {
            String key = podcast.getKey();
            PodcastIndexRepository.getInstance(getAppContext()).refreshPodcastValue(podcast, new Consumer<PodcastValue>() {
                @Override
                public void accept(PodcastValue value) {
                    Podcast podcast = NowPlayingViewModel.this.getPodcast();
                    // Compared against the key captured before the call, so a refresh for a
                    // podcast that is no longer current, or a null value, changes nothing.
                    if (podcast != null && podcast.getKey().equals(key) && value != null) {
                        NowPlayingViewModel.this.podcastValues.setValue(Collections.singletonList(value));
                    }
                }
            });
        }
    }

    public final void loadChapters() {
        // Non-episode items get no chapters. Chapters already held by the audio service are used
        // directly; otherwise a fetch task runs.
        FeedItem feedItem = getFeedItem();
        if (feedItem instanceof Episode) {
            PodcastAudioService audioService = PgApplication.getInstance().getAudioService();
            if (audioService == null || audioService.getChapters() == null) {
                ChaptersRepository.createFetchTask(getAppContext(), (Episode) feedItem).execute(new Callbacks.SuccessCallback() {
                    @Override
                    public void onSuccess(Object list) {
                        handleChapters((List) list);
                    }

                    public void handleChapters(List chapters) {
                        // A fetched list is applied only if chapters is still null or empty, so
                        // chapters pushed meanwhile by chaptersReceiver are kept.
                        if (NowPlayingViewModel.this.chapters.getValue() == null || ((List) NowPlayingViewModel.this.chapters.getValue()).isEmpty()) {
                            NowPlayingViewModel.this.chapters.setValue(chapters);
                        } else {
                            DebugLogger.debug("PodcastGuru", "loadChapters: skip loaded, we already got chapters");
                        }
                    }
                }, null);
                return;
            }
            DebugLogger.debug("PodcastGuru", "loadChapters - got from AudioService: " + audioService.getChapters().size());
            this.chapters.setValue(audioService.getChapters());
        }
    }

    public final void loadTranscript() {
        FeedItem feedItem = getFeedItem();
        // Null and live items get no transcript. For other items the first PlaybackEvent whose
        // type is "raw_JSON" becomes the transcript, or null if none matches; an error also sets
        // null after a warning.
        if (feedItem == null || feedItem.isLive()) {
            this.transcript.setValue(null);
        } else {
            PodchaserManager.getInstance(getAppContext()).getEpisodeFeedItems(feedItem, new Callbacks.SuccessCallback() {
                @Override
                public void onSuccess(Object list) {
                    handleTranscript((List) list);
                }

                public void handleTranscript(List value) {
                    NowPlayingViewModel.this.transcript.setValue((PlaybackEvent) value.stream().filter(event -> "raw_JSON".equals(((PlaybackEvent) event).getType())).findFirst().orElse(null));
                }
            }, new Callbacks.ErrorCallback() {
                @Override
                public void onError(Object error) {
                    handleError((ApiError) error);
                }

                public void handleError(ApiError error) {
                    DebugLogger.warn("PodcastGuru", "Can't load Podchaser transcript url", error);
                    NowPlayingViewModel.this.transcript.setValue(null);
                }
            });
        }
    }

    public void loadFeedContent(final Consumer consumer, final Consumer onError) {
        // A non-null cachedChapters is returned without loading. A missing item or transcript URL
        // reports LoadError.BAD_URL to onError, if one was given.
        List list = this.cachedChapters;
        if (list != null) {
            consumer.accept(list);
            return;
        }
        FeedItem feedItem = getFeedItem();
        if (feedItem == null || feedItem.getTranscriptUrl() == null) {
            if (onError != null) {
                onError.accept(LoadError.BAD_URL);
            }
            return;
        }
        // The item id is captured so that lines from a transcript finishing after the item changed
        // are not delivered; onError goes to the repository unchanged.
        final String id = feedItem.getId();
        TranscriptRepository.getInstance(getAppContext()).loadTranscript(feedItem.getTranscriptUrl(), feedItem.getTranscriptType(), new Consumer<Transcript>() {
            @Override
            public void accept(Transcript fetchResult) {
                if (NowPlayingViewModel.this.getFeedItem() != null && NowPlayingViewModel.this.getFeedItem().getId().equals(id)) {
                    consumer.accept(fetchResult.getLines());
                }
            }
        }, onError);
    }

    public void refreshFavorite() {
        FeedItem feedItem = (FeedItem) this.feedItem.getValue();
        if (feedItem instanceof Episode) {
            // The service result is published directly; on failure the error is logged and
            // favorite falls back to false.
            getSearchService().isFavorite(feedItem.getId(), createCancellationFlag(), value -> this.favorite.setValue(value), value -> {
                DebugLogger.error("PodcastGuru", "loadIsFavorite failed", (ApiError) value);
                this.favorite.setValue(Boolean.valueOf(false));
            });
        }
    }

    public void loadEpisode() {
        // The item is captured, so both the success and the failure result are published only
        // while feedItem still equals it.
        final FeedItem current = (FeedItem) this.feedItem.getValue();
        if (current instanceof Episode) {
            getSyncService().loadEpisode((Episode) current, new Callbacks.SuccessCallback() {
                @Override
                public void onSuccess(Object episode) {
                    handleEpisode((ProductDetailsRecord) episode);
                }

                public void handleEpisode(ProductDetailsRecord episode) {
                    // Only publish if the feed item did not change meanwhile
                    if (current.equals(NowPlayingViewModel.this.feedItem.getValue())) {
                        NowPlayingViewModel.this.episodeLoadResult.setValue(DbResult.success(episode));
                    }
                }
            }, new Callbacks.ErrorCallback() {
                @Override
                public void onError(Object error) {
                    handleError((Exception) error);
                }

                public void handleError(Exception error) {
                    if (current.equals(NowPlayingViewModel.this.feedItem.getValue())) {
                        NowPlayingViewModel.this.episodeLoadResult.setValue(DbResult.failure(error));
                    }
                }
            });
        }
    }

    public boolean hasChapters() {
        // True for an episode whose chapters value is non-null, even if that list is empty.
        return (getFeedItem() instanceof Episode) && getChapters() != null;
    }

    public boolean hasPodcastValues() {
        // Reads time splits from the feed item itself through SplitHelper, not from the
        // podcastValues LiveData.
        return (getFeedItem() instanceof Episode) && !SplitHelper.getTimeSplits(getFeedItem()).isEmpty();
    }

    public void deferRefresh() {
        // Several calls before resumePendingRefresh still lead to a single loadEpisode.
        this.refreshPending = true;
    }

    public void resumePendingRefresh() {
        if (this.refreshPending) {
            this.refreshPending = false;
            loadEpisode();
        }
    }

    public boolean isSessionActive() {
        // Active when the current item is the sleep episode. Otherwise it needs a date from
        // getSleepTimerEndTime and a positive minute count, and it stays active while that date
        // plus minutes * 60000 ms is after now; for example, 15 minutes adds 900000 ms. The 60000L
        // keeps the product in long arithmetic.
        String playlistId = getWorkManager().getSleepEpisodeId();
        if (this.feedItemId != null && this.feedItemId.equals(playlistId)) {
            return true;
        }
        Date startDate = getWorkManager().getSleepTimerEndTime();
        if (startDate == null) {
            return false;
        }
        int minutes = getWorkManager().getSleepTimerMinutes();
        return minutes > 0 ? new Date(startDate.getTime() + minutes * 60000L).after(new Date()) : false;
    }
}
