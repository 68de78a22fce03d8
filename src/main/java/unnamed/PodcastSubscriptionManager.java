/*
 * Keeps the user's podcast subscriptions in the local database and publishes them as two LiveData
 * maps keyed by podcast key. Database writes run on a single-thread executor. When a write
 * succeeds, it is passed on to the account's cloud subscriptions (when cloud sync is on), to
 * Firebase Cloud Messaging topics and to the saved podcast order, and then a forced
 * loadSubscriptions republishes both maps. Startup is posted to the main thread. It runs a first
 * load followed by SubscriptionStartupTask, registers ConnectionStateListener and the offline
 * episode listener, both of which force reloads, and registers this store as the cloud
 * SubscriptionManager's callback, so podcasts subscribed elsewhere are subscribed here.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.messaging.FirebaseMessaging;
import com.dranerex.podcastguru.application.PgApplication;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.stream.Collectors;

// Repository of subscribed podcasts, backed by the local database.
public class PodcastSubscriptionManager extends PodcastListStore implements SubscriptionManager.SubscriptionCallback {

    /**
     * Set once by the synchronized getInstance; the Context of that first call is the one the
     * store keeps.
     */
    public static PodcastSubscriptionManager sInstance;
    /**
     * Last connection state seen. It is seeded in the posted startup block and updated by
     * ConnectionStateListener, which reloads only when a new state differs from it.
     */
    public boolean mConnected;

    // The currently active subscriptions; while offline only podcasts that have offline episodes.
    public final androidx.lifecycle.MutableLiveData<Map<String, Podcast>> activePodcasts = new androidx.lifecycle.MutableLiveData<>();

    // The full subscription set.
    public final androidx.lifecycle.MutableLiveData<Map<String, Podcast>> subscribedPodcasts = new androidx.lifecycle.MutableLiveData<>();

    /**
     * Set at the end of the first loadSubscriptions call, once the load has been handed to the
     * loader rather than when it delivers, so any later non-forced call returns without loading.
     */
    public boolean mInitialized = false;
    /**
     * Runs the startup block and the one-minute topic retry on the main thread; observeForever in
     * the startup block must be called there.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so tasks queued here run in submission order. incrementPodcastScore,
     * savePodcastIfMissing, savePodcastsIfMissing and the two feed lookups run elsewhere and are
     * not ordered with these tasks.
     */
    public final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();

    public final OfflineEpisodeRepository.OfflineEpisodeListener subscriptionListener = new OfflineEpisodeRepository.OfflineEpisodeListenerAdapter() {

        @Override
        public void onPlaylistChanged(List<String> pIntegers) {
            // While connected, the offline episode list does not shape the active map, so a change
            // only matters offline.
            if (!ConnectionStateRepository.getInstance().isConnected()) {
                DebugLogger.debug("PodcastGuru", "Reload subscriptions due to offline episode list update");
                reloadSubscriptions(true);
            }
        }
    };

    /**
     * Lazily creates the single instance; later calls ignore their context argument.
     */
    public static synchronized PodcastSubscriptionManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PodcastSubscriptionManager(context);
        }
        return sInstance;
    }

    public void publishActivePodcasts(@NonNull Map<String, Podcast> pNewValue) {
        DebugLogger.debug("PodcastGuru", "publishActiveSubscribedPodcasts: " + pNewValue.size());
        // LiveData's setValue must be called on the main thread, so callers of both publish
        // methods need to be on it.
        activePodcasts.setValue(pNewValue);
    }

    public void publishSubscribedPodcasts(@NonNull Map<String, Podcast> pNewValue) {
        DebugLogger.debug("PodcastGuru", "publishSubscribedPodcasts: " + pNewValue.size());
        // The settings flag is updated before observers see the new map, so it already matches
        // when they run.
        AppComponents.getInstance().getSettings(context).setHasSubscriptions(!pNewValue.isEmpty());
        subscribedPodcasts.setValue(pNewValue);
    }

    public PodcastSubscriptionManager(Context pContext) {
        super(pContext);
        // Posted rather than run inline, so it runs on the main thread after construction, where
        // observeForever must be called.
        mainHandler.post(() -> {
            // Load the subscriptions, then resubscribe to realtime updates at most once a week.
            loadSubscriptions(false, new SubscriptionStartupTask(PodcastSubscriptionManager.this));

            ConnectionStateRepository cs = ConnectionStateRepository.getInstance();
            // Seeded before observing, so any current value that observeForever delivers at once
            // equals mConnected and triggers no second reload.
            mConnected = cs.isConnected();
            cs.connectedState().observeForever(new ConnectionStateListener(PodcastSubscriptionManager.this));
            OfflineEpisodeRepository.getInstance(pContext).addListener(subscriptionListener);
            SubscriptionManager cloudSubscriptions = SubscriptionManager.getInstance(context);
            // Registering as the listener is what lets onSubscriptionsChanged receive the cloud
            // list.
            cloudSubscriptions.setListener(PodcastSubscriptionManager.this);
            // The cloud sync starts before this store is made: listening anew hands on the
            // snapshot it took before.
            if (cloudSubscriptions.listenerRegistration != null) {
                cloudSubscriptions.listenForSubscriptions();
            }
        });
    }

    /**
     * With cloud sync on, the podcasts in the account's cloud subscriptions that are not
     * subscribed here yet (subscribed on another device) are subscribed here too.
     */
    @Override
    public void onSubscriptionsChanged(List list) {
        // Only additions are applied: a cloud podcast whose key is missing from the local
        // subscriptions is subscribed here, while local podcasts absent from the cloud list stay.
        // A failed local load skips the pass. Each subscribe call gets no completion handler, so
        // its outcome is not reported here.
        loadAllPodcasts(result -> {
            if (!result.isSuccess()) {
                return;
            }
            Set<String> subscribed = result.getData().stream().map(Podcast::getKey).collect(Collectors.toSet());
            // The raw list is cast per element, so its items must be Podcast instances.
            for (Podcast podcast : (List<Podcast>) list) {
                if (!subscribed.contains(podcast.getKey())) {
                    subscribe(podcast, null, null, null);
                }
            }
        });
    }

    @Override
    public void onError() {
    }

    public void subscribeForRealtimeUpdates(@NonNull Podcast pPodcast) {
        DebugLogger.debug("DEBUGDEBUG", "subscribeForRealtimeUpdates: " + pPodcast.getOwner());
        // The topic is the podcast's feed URL hash; without one, no request is made.
        String topic = pPodcast.getFeedUrlHash();
        if (topic == null) {
            DebugLogger.warn("PodcastGuru", "Can't subscribeForRealtimeUpdates: no feedUrl for " + pPodcast.getOwner());
            return;
        }
        // The outcome is only logged; nothing retries a failed topic request.
        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                DebugLogger.debug("PodcastGuru", "Subscribed to topic: " + topic);
            } else {
                DebugLogger.debug("PodcastGuru", "Subscribe to topic failed");
            }
        });
    }

    public void subscribeAllForRealtimeUpdates() {
        Map<String, Podcast> allPodcasts = subscribedPodcasts.getValue();
        // Nothing happens, and no time is saved, before the first load has published a map or when
        // there are no subscriptions, so the weekly check will try again on a later run.
        if (allPodcasts == null || allPodcasts.isEmpty()) {
            return;
        }
        if (PgApplication.getInstance().hasFcmToken()) {
            for (Podcast pc : allPodcasts.values()) {
                subscribeForRealtimeUpdates(pc);
            }
            // The time is saved when the requests are sent, not when they complete;
            // SubscriptionStartupTask reads it for its weekly check.
            Prefs.putLong(context, "PodcastRepository.podping_last_subscribe_time", System.currentTimeMillis());
        } else {
            // If we can't load yet, try again in a minute.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each retry repeats the whole check, so it keeps rescheduling every 1000 * 60
                    // = 60,000 ms until a token exists or the map is empty.
                    subscribeAllForRealtimeUpdates();
                }
            }, 1000 * 60);
        }
    }

    @Override
    public void subscribe(@NonNull Podcast pPodcast, @Nullable EpisodeBatch pBatch, @NonNull Cancelable pCancelable, @Nullable Consumer<? super Exception> pCompletionHandler) {
        // An empty feed URL, or one containing the checked host, is refused: the handler gets an
        // IllegalArgumentException and nothing is saved or sent.
        if (TextUtils.isEmpty(pPodcast.getFeedUrl())) {
            DebugLogger.error("PodcastGuru", "Broken contract, podcast with a missing feed URL: " + pPodcast.getOwner());
            if (pCompletionHandler != null) {
                pCompletionHandler.accept(new IllegalArgumentException("Broken contract, podcast with a missing feed URL: " + pPodcast.getOwner()));
            }

            return;
        }

        if (pPodcast.getFeedUrl().contains("itunes.apple.com")) {
            DebugLogger.error("PodcastGuru", "Broken contract, podcast feed URL cannot point back to itunes: " + pPodcast.getOwner());
            if (pCompletionHandler != null) {
                pCompletionHandler.accept(new IllegalArgumentException("Broken contract, podcast feed URL cannot point back to itunes: " + pPodcast.getOwner()));
            }
            return;
        }

        // Logged before the database write, so the tracker records the subscription even if that
        // write fails.
        ListenTimeTracker.getInstance(context).logSubscription(pPodcast);

        // The db write runs on dbExecutor. The realtime topic and tracker are updated only after it
        // succeeds.
        AsyncLoader.execute("db_subscribe_podcast:" + pPodcast.getKey(), context, dbExecutor, () -> {
            PodcastDbUtil.subscribePodcast(context, pPodcast);
            AppComponents.getInstance().getPodcastActions(context).addGenreTag(pPodcast);
        }).then(ignored -> {
            // With cloud sync on, the subscription also goes to the account's cloud subscriptions.
            if (DefaultContextProviders.isCloudSyncActive(context)) {
                SubscriptionManager.getInstance(context).subscribePodcast(pPodcast, pBatch, pCancelable, null);
            }
            subscribeForRealtimeUpdates(pPodcast);
            PodcastSettings tracker = AppComponents.getInstance().getSettings(context);
            // The key joins the saved order here; unsubscribePodcasts removes it again.
            tracker.addToPodcastOrder(pPodcast.getKey());

            // A non-empty batch stores the episodes given; a null or empty batch fetches the
            // podcast details instead.
            if (pBatch != null && !pBatch.isEmpty()) {
                AppComponents.getInstance().getEpisodeRepository(context).updateEpisodes(pBatch,null, result -> {
                    // Forced, because once the store is initialised a plain reload would return at
                    // once and the new podcast would not appear in either map.
                    loadSubscriptions(true, () -> {
                        // A cancelled caller is not called back, but the work already done stands
                        // and the sync below still runs.
                        if (pCompletionHandler != null && !Cancelable.isCancelledSafe(pCancelable)) {
                            pCompletionHandler.accept(null);
                        }

                        PodchaserManager.getInstance(context).syncPodcast(pPodcast);
                    });
                });
            } else {
                AppComponents.getInstance().getPodcastRepository(context).fetchPodcastDetails(pPodcast, true).execute(ignored2 -> {
                    loadSubscriptions(true, () -> {
                        if (pCompletionHandler != null && !Cancelable.isCancelledSafe(pCancelable)) {
                            pCompletionHandler.accept(null);
                        }

                        PodchaserManager.getInstance(context).syncPodcast(pPodcast);
                    });
                }, err -> {
                    // On a fetch failure there is no reload. The row, topic and order entry
                    // already written stay, and the handler gets the cause wrapped in a new
                    // Exception.
                    DebugLogger.error("PodcastGuru", "Error fetching episodes for podcast: " + pPodcast.getOwner());
                    if (pCompletionHandler != null && !Cancelable.isCancelledSafe(pCancelable)) {
                        pCompletionHandler.accept(new Exception("fetchPodcastEpisodesAsyncOperation failed", (Throwable) err));
                    }
                });
            }
        }, err -> {
            // Reached when the database task fails; none of the later steps run.
            DebugLogger.error("PodcastGuru", "Error subscribing to the podcast: " + pPodcast.getOwner(), err);
            if ((pCompletionHandler != null && !Cancelable.isCancelledSafe(pCancelable))) {
                pCompletionHandler.accept(err);
            }
        });
    }

    public void unsubscribeForRealtimeUpdates(@NonNull Podcast pPodcast) {
        // Mirrors subscribeForRealtimeUpdates, using the same hash as the topic.
        String topic = pPodcast.getFeedUrlHash();
        if (topic == null) {
            DebugLogger.warn("PodcastGuru", "Can't unSubscribeForRealtimeUpdates: no feedUrl for " + pPodcast.getOwner());
            return;
        }
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                DebugLogger.debug("PodcastGuru", "unsubscribed from topic: " + topic);
            } else {
                DebugLogger.debug("PodcastGuru", "unsubscribe from topic failed");
            }
        });
    }

    @Override
    public void unsubscribe(@NonNull Podcast pPodcast, @NonNull Cancelable pCancelable, @Nullable Consumer<Exception> pCompletionHandler) {
        // Goes through the batch path with a one-element list, so the same per-podcast error
        // handling applies.
        unsubscribePodcasts(Collections.singletonList(pPodcast), pCancelable, pCompletionHandler);
    }

    /**
     * Removes each podcast from the db and the subscription index on
     * dbExecutor. A failure for one podcast is caught, so the rest are still removed. Only the last
     * exception is reported, and the success path still runs for every podcast in the list.
     */
    @Override
    public void unsubscribePodcasts(@NonNull List<Podcast> pPodcasts, @NonNull Cancelable pCancelable, @Nullable Consumer<Exception> pCompletionHandler) {
        // Exceptions inside the loop are caught, so the error branch below is reached only by
        // failures outside it, such as getting the actions or the index.
        AsyncLoader.execute("db_unsubscribe_podcasts", context, dbExecutor, () -> {
            PodcastActions podcastActions = AppComponents.getInstance().getPodcastActions(context);
            SubscriptionIndex index = AppComponents.getInstance().getSubscriptionIndex(context);
            Exception err = null;
            for (Podcast podcast : pPodcasts) {
                try {
                    PodcastDbUtil.removePodcast(context, podcast);
                    podcastActions.deleteTagsForPodcast(podcast.getKey());
                    index.removeToken(podcast.getKey());
                } catch (Exception pE) {
                    err = pE;
                }
            }

            if (err != null) {
                // Log the error, but keep going.
                ErrorReporter.report(err);
            }

        }).then(ignored -> {
            // With cloud sync on, the podcasts also leave the account's cloud subscriptions.
            if (DefaultContextProviders.isCloudSyncActive(context)) {
                // The cloud call gets no handler, so its outcome does not reach
                // pCompletionHandler.
                SubscriptionManager.getInstance(context).unsubscribePodcasts(pPodcasts, pCancelable, null);
            }
            for (Podcast podcast : pPodcasts) {
                EpisodeNotifier.notifyUnsubscribed(context, podcast);
                unsubscribeForRealtimeUpdates(podcast);
                DebugLogger.debug("PodcastGuru", "Unsubscribed from podcast: " + podcast.getOwner());
            }

            // The keys are collected so the order entries are removed in one call.
            List<String> idList = pPodcasts.stream().map(Podcast::getKey).collect(Collectors.toList());
            PodcastSettings tracker = AppComponents.getInstance().getSettings(context);
            tracker.removeFromPodcastOrder(idList);

            // The handler runs after the forced reload whether that reload succeeded or failed,
            // since loadSubscriptions calls it on both paths.
            loadSubscriptions(true, () -> {
                PodchaserManager.getInstance(context).syncPodcasts(pPodcasts);

                if (pCompletionHandler != null && !Cancelable.isCancelledSafe(pCancelable)) {
                    pCompletionHandler.accept(null);
                }
            });

        }, err -> {
            DebugLogger.error("PodcastGuru", "Error unsubbing from podcasts", err);
            if (pCompletionHandler != null && !Cancelable.isCancelledSafe(pCancelable)) {
                pCompletionHandler.accept(err);
            }
        });
    }

    /**
     * Runs savePodcastMetadata(podcast) on dbExecutor.
     */
    @Override
    public void update(@NonNull Podcast podcast) {
        // savePodcastMetadata returns quietly on a rejected feed URL, so the cloud update still
        // runs even when nothing was saved. No reload follows, so the published maps are not
        // refreshed here.
        AsyncLoader.execute("db_save_podcast_metadata", context, dbExecutor,
                () -> savePodcastMetadata(podcast))
                .then(ignored -> {
                    // With cloud sync on, the new feed URL also goes to the account's cloud subscriptions.
                    if (DefaultContextProviders.isCloudSyncActive(context)) {
                        SubscriptionManager.getInstance(context).updateCloudData(podcast);
                    }
                }, err -> {
                    DebugLogger.error("PodcastGuru", "Error updating podcast definition for: " + podcast.getOwner(), err);
                });
    }

    @Override
    public void savePodcastMetadata(@NonNull Podcast pPodcast) {
        // Runs on the caller's thread and applies the same feed URL checks as subscribe, but only
        // logs a rejection; nothing is thrown or reported.
        if (TextUtils.isEmpty(pPodcast.getFeedUrl())) {
            DebugLogger.error("PodcastGuru", "Broken contract, podcast with a missing feed URL: " + pPodcast.getOwner());
            return;
        }

        if (pPodcast.getFeedUrl().contains("itunes.apple.com")) {
            DebugLogger.error("PodcastGuru", "Broken contract, podcast feed URL cannot point back to itunes: " + pPodcast.getOwner());
            return;
        }

        PodcastDbUtil.updatePodcast(context, pPodcast);
    }

    @Override
    public androidx.lifecycle.LiveData getActiveSubscriptionsLiveData() {
        // Raw LiveData; its values are the Map<String, Podcast> passed to publishActivePodcasts.
        return activePodcasts;
    }

    @Override
    public List<Podcast> getSubscribedPodcasts() {
        // Reads the database synchronously on the caller's thread, outside dbExecutor.
        return PodcastDbUtil.getSubscribedPodcasts(context);
    }

    @Override
    public androidx.lifecycle.LiveData getAllSubscriptionsLiveData() {
        return subscribedPodcasts;
    }

    /**
     * Runs outside dbExecutor. The handler runs on success and on failure alike, so a caller
     * cannot tell them apart; only success forces a reload.
     */
    @Override
    public void incrementPodcastScore(String pPodcastId, @Nullable Runnable pCompletionHandler) {
        // Increments the podcast's score in the db, then reloads the subscriptions.
        AsyncLoader.execute("db_update_podcast_score", context, () -> PodcastDbUtil.incrementPodcastScore(context, pPodcastId)).then(ignored2 -> {
            // With cloud sync on, the score also rises in the account's cloud subscriptions.
            if (DefaultContextProviders.isCloudSyncActive(context)) {
                SubscriptionManager.getInstance(context).incrementScore(pPodcastId, null);
            }
            DebugLogger.debug("PodcastGuru", "Reload subscriptions after incrementing podcast score");
            reloadSubscriptions(true);
            if (pCompletionHandler != null) {
                pCompletionHandler.run();
            }
        }, err -> {
            DebugLogger.error("PodcastGuru", "Error incrementing score for podcast", err);
            if (pCompletionHandler != null) {
                pCompletionHandler.run();
            }
        });
    }

    /**
     * Looks up by iTunes id on dbExecutor, so it sees the results of writes queued before it.
     */
    @Override
    public void loadPodcast(@NonNull String pPodcastId, @NonNull Cancelable pCancelable, @NonNull Consumer<DbResult<Podcast>> pCompletionHandler) {
        AsyncLoader.execute("db_load_podcast", context, dbExecutor, pCancelable,
                () -> PodcastDbUtil.getPodcastByItunesId(context, pPodcastId))
                .execute(pCompletionHandler);
    }

    /**
     * Looks up by title, not on dbExecutor.
     */
    @Override
    public void loadPodcastByFeedId(@NonNull String pFeedId, @NonNull Cancelable pCancelable, @NonNull Callbacks.SuccessCallback<Podcast> successCallback, @NonNull Callbacks.ErrorCallback errorCallback) {
        AsyncLoader.execute("load_podcast_by_canonical_id", context, pCancelable,
                () -> PodcastDbUtil.findPodcastByFeedId(context, pFeedId))
                .then(successCallback, errorCallback);

    }

    @Override
    public void loadPodcastByFeedUrl(@NonNull String pFeedUrl, @NonNull Cancelable pCancelable, @NonNull Callbacks.SuccessCallback<Podcast> successCallback, @NonNull Callbacks.ErrorCallback errorCallback) {
        // Like loadPodcastByFeedId, this runs outside dbExecutor and so is not ordered after
        // queued writes.
        AsyncLoader.execute("load_podcast_by_feed_url", context, pCancelable,
                () -> PodcastDbUtil.getPodcastByFeedUrl(context, pFeedUrl, false))
                .then(successCallback, errorCallback);

    }

    @Override
    public void loadPodcastForEpisode(@NonNull String pEpisodeId, @NonNull Cancelable pCancelable, @NonNull Consumer<DbResult<Podcast>> pCompletionHandler) {

        // Queued on dbExecutor, so it sees writes queued before it.
        AsyncLoader.execute("db_load_podcast_from_episode_id", context, dbExecutor, pCancelable,
                () -> PodcastDbUtil.findPodcastByEpisodeId(context, pEpisodeId))
                .execute(pCompletionHandler);
    }

    @Override
    @Nullable
    public Podcast getPodcast(@NonNull String pPodcastId) {
        // A synchronous database read on the caller's thread; it may return null.
        return PodcastDbUtil.getPodcastByItunesId(context, pPodcastId);
    }

    @Override
    public void loadAllPodcasts(@NonNull Consumer<DbResult<List<Podcast>>> pCompletionHandler) {
        // onlyActive is false, so only allPodcasts of the result is used. Nothing is published,
        // and a failure reaches the handler as a DbResult failure before it is logged.
        new SubscribedPodcastsLoader(context, dbExecutor, false)
                .execute(result -> {
                    pCompletionHandler.accept(DbResult.success(((SubscribedPodcastsLoader.LoadResult) result).allPodcasts));
                }, err -> {
                    pCompletionHandler.accept(DbResult.failure((Throwable) err));
                    DebugLogger.error("PodcastGuru", "Error loading podcasts", (Throwable) err);
                });
    }


    @Override
    public void reloadSubscriptions(boolean pForce) {
        // With pForce false, this does nothing once the first load has started.
        loadSubscriptions(pForce, null);
    }

    @Override
    public void savePodcastIfMissing(@NonNull Podcast pPodcast, @Nullable Runnable pCompletionHandler) {
        // Runs outside dbExecutor; the handler runs whether the save succeeded or failed.
        AsyncLoader.execute("db_save_podcast_if_missing", context, () -> PodcastDbUtil.addPodcastIfMissing(context, pPodcast))
                .then(result -> {
                    if (pCompletionHandler != null) {
                        pCompletionHandler.run();
                    }
                }, err -> {
                    DebugLogger.error("PodcastGuru", "Error adding podcast to db", err);
                    if (pCompletionHandler != null) {
                        pCompletionHandler.run();
                    }
                });
    }

    @Override
    public void clearSubscribedFlag(@NonNull Podcast pPodcast) {
        // Synchronous on the caller's thread; it touches no topics, order, cloud data or reload.
        PodcastDbUtil.setPodcastSubscribed(context, pPodcast, false);
    }

    public List<String> listStoredPodcasts() {
        return PodcastDbUtil.getItunesPodcastIds(context);
    }

    @Override
    public void savePodcastsIfMissing(@NonNull List<Podcast> pPodcasts, @Nullable Runnable pCompletionHandler) {
        // An empty list runs the handler at once on the caller's thread without queuing a task.
        if (pPodcasts.isEmpty()) {
            if (pCompletionHandler != null) {
                pCompletionHandler.run();
            }

            return;
        }

        AsyncLoader.execute("db_save_podcasts_if_missing", context, () -> {
            // All podcasts are saved in one task. An exception from one ends the loop, so later
            // podcasts are skipped, and the handler still runs.
            for (Podcast pc : pPodcasts) {
                PodcastDbUtil.addPodcastIfMissing(context, pc);
            }
        }).then(ignored -> {
            if (pCompletionHandler != null) {
                pCompletionHandler.run();
            }
        }, err -> {
            DebugLogger.error("PodcastGuru", "Error adding podcasts to db", err);
            if (pCompletionHandler != null) {
                pCompletionHandler.run();
            }
        });
    }

    @Override
    public Map<String, Integer> searchPodcasts(String[] pTerms) {
        // A synchronous database search on the caller's thread.
        return PodcastDbUtil.getPodcastSearchScores(context, pTerms);
    }

    // Loads the subscriptions from the db; once loaded, it only reloads when pForce is set.
    public void loadSubscriptions(boolean pForce, @Nullable Runnable pCompletionHandler) {
        DebugLogger.debug("PodcastGuru", "loadSubscriptions: inInit=" + mInitialized + " force=" + pForce);
        // For example, the first call, forced or not, loads and sets mInitialized; a later call
        // with pForce false only runs the handler.
        if (mInitialized && !pForce) {
            if (pCompletionHandler != null) {
                pCompletionHandler.run();
            }

            return;
        }
        // Read once per call. Offline loads restrict the active map to podcasts with offline
        // episodes; online loads leave it equal to the full map.
        boolean connected = ConnectionStateRepository.getInstance().isConnected();
        DebugLogger.debug("PodcastGuru", "loadSubscriptions: starting, isConnected=" + connected);
        new SubscribedPodcastsLoader(context, dbExecutor, !connected).execute(new Callbacks.SuccessCallback<SubscribedPodcastsLoader.LoadResult>() {
            @Override
            public void onSuccess(@NonNull SubscribedPodcastsLoader.LoadResult pLoadResult) {
                // Collectors.toMap throws IllegalStateException when two podcasts share a key,
                // which would end onSuccess before anything is published.
                Map<String, Podcast> allPodcastsMap = pLoadResult.allPodcasts.stream().collect(Collectors.toMap(Podcast::getKey, p -> p));

                DebugLogger.debug("PodcastGuru", "loadSubscriptions - loaded allPodcasts: " + allPodcastsMap.size());
                // The full map is published before the active one, so observers of the active map
                // already see the new full map.
                publishSubscribedPodcasts(allPodcastsMap);

                if (pLoadResult.activePodcasts != null) {
                    DebugLogger.debug("PodcastGuru", "loadSubscriptions - loaded active podcasts(offline): " + pLoadResult.activePodcasts.size());
                    Map<String, Podcast> activePodcastMap = pLoadResult.activePodcasts.stream().collect(Collectors.toMap(Podcast::getKey, p -> p));
                    publishActivePodcasts(activePodcastMap);
                } else {
                    DebugLogger.debug("PodcastGuru", "loadSubscriptions - all podcasts are active");
                    // A copy, so the two LiveData values are distinct map objects even when their
                    // contents match.
                    publishActivePodcasts(new HashMap<>(allPodcastsMap));
                }
                if (pCompletionHandler != null) {
                    pCompletionHandler.run();
                }
            }
        }, new Callbacks.ErrorCallback<ApiError>() {
            @Override
            public void onError(@NonNull ApiError pError) {
                DebugLogger.error("PodcastGuru", "loadSubscriptions - error loading podcasts", pError);
                // The handler runs on failure too, so callers chained on a reload always continue.
                if (pCompletionHandler != null) {
                    pCompletionHandler.run();
                }
            }
        });

        mInitialized = true;
    }

    /**
     * Loads the subscribed podcasts on the given executor. With onlyActive set, it also keeps
     * those that own an episode in the offline episode list.
     */
    public static class SubscribedPodcastsLoader extends SimpleExecutorAsyncOperation<SubscribedPodcastsLoader.LoadResult> {
        public final boolean onlyActive;

        public static class LoadResult {
            public List<Podcast> allPodcasts;
            /**
             * Null when the loader ran without onlyActive; loadSubscriptions then treats every
             * podcast as active.
             */
            public List<Podcast> activePodcasts;

            public LoadResult(List<Podcast> pAllPodcasts, List<Podcast> pActivePodcasts) {
                allPodcasts = pAllPodcasts;
                activePodcasts = pActivePodcasts;
            }
        }

        public SubscribedPodcastsLoader(@NonNull Context pContext, @NonNull ExecutorService pExec, boolean pOnlyActive) {
            super("db_load_subscribed_podcasts", pContext, pExec);
            onlyActive = pOnlyActive;
        }

        @Override
        public LoadResult doInBackground() throws ApiError {
            try {
                List<Podcast> allPodcasts = PodcastDbUtil.getSubscribedPodcasts(context);
                List<Podcast> activePodcasts = null;
                // For example, if offline episodes e1 and e2 both map to podcast p1, the active
                // list is [p1]. With no offline episodes it is an empty list, not null, and the
                // active map is published empty.
                if (onlyActive) {
                    List<String> offlineIds = OfflineEpisodeRepository.getInstance(context).getOfflineEpisodeIds();
                    Set<String> offlinePodcastIds = new HashSet<>();
                    if (!offlineIds.isEmpty()) {
                        // Only the podcast ids, which are the map's values, matter; each is
                        // compared with a podcast's key.
                        Map<String, String> episodeMap = PodcastDbUtil.getEpisodePodcastIds(context, offlineIds);
                        offlinePodcastIds.addAll(episodeMap.values());
                    }
                    activePodcasts = allPodcasts.stream().filter(p -> offlinePodcastIds.contains(p.getKey())).collect(Collectors.toList());
                }
                return new LoadResult(allPodcasts, activePodcasts);
            } catch (Exception pE) {
                // Any exception from the reads is wrapped in ApiError, which the error callback in
                // loadSubscriptions receives.
                throw new ApiError(pE);
            }
        }
    }
}
