/*
 * Serves podcast and episode ratings from a local database copy, refreshing them from a remote
 * rating service. The load methods read the database first and return a fresh copy; otherwise the
 * fetch methods get an access token, query the service, save non-null answers, and mark empty
 * answers in a per-item cache. While a marker is present, later fetches answer null without a
 * request. The set methods patch a fresh local record, send the user's rating to the service, then
 * clear the marker and refetch. A stale stored copy is returned when a network request fails.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RatingRepository implements PodcastCallback {

    /**
     * getInstance creates this once under the class lock and returns the same object afterwards.
     */
    public static RatingRepository mInstance;

    public final Context mContext;
    public final ExecutorService mExecutor;

    /**
     * Keyed by episode id. The only entries written are null markers for empty network answers,
     * and setEpisodeRating removes them. Built with the same 86400000 value that isStale treats as
     * one day in milliseconds.
     */
    public final ExpiringCache mEpisodeRatingCache = new ExpiringCache(86400000L);
    /**
     * Same role for podcasts, keyed by podcast.getKey().
     */
    public final ExpiringCache mPodcastRatingCache = new ExpiringCache(86400000L);

    public synchronized static RatingRepository getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RatingRepository(context);
        }
        return mInstance;
    }

    public RatingRepository(Context context) {
        // The application context is kept, so the singleton does not hold on to a shorter-lived
        // context.
        mContext = context.getApplicationContext();
        // One worker thread, handed to every database load and save submitted with AsyncLoader,
        // except the two in the set methods.
        mExecutor = Executors.newSingleThreadExecutor();
    }

    public void savePodcastRating(String podcastId, PodcastRating rating) {
        // No callbacks are attached, so the caller never learns whether the save worked.
        AsyncLoader.execute("db_save_podcast_rating:" + podcastId, mContext, mExecutor, () -> {
            PodcastDbUtil.savePodcastRating(mContext, podcastId, rating);
        }).then(null, null);
    }

    @Override
    public void loadEpisode(Episode episode, @Nullable Callbacks.SuccessCallback listener, @Nullable Callbacks.ErrorCallback errorListener) {
        // The database read's result goes to the first callback, and a failure goes to the second.
        AsyncLoader.execute("db_fetch_episode_rating:" + episode.getEpisodeId(), mContext, mExecutor, () -> PodcastDbUtil.getEpisodeRating(mContext, episode.getEpisodeId()))
            .then(rating -> {
                // A null rating counts as stale, and the short-circuit keeps getPodchaserId from
                // running on null. A stale record, or one without a remote id, is refetched and
                // passed along as the fallback for a failed request.
                if (isStale(rating) || rating.getPodchaserId() == null) {
                    fetchEpisodeRating(episode, rating, listener, errorListener);
                    return;
                }

                if (rating.getPodchaserId() != null) {
                    // Records the remote id with the manager before the stored record is returned.
                    PodchaserManager.getInstance(mContext).cacheEpisodeToken(episode.getEpisodeId(), rating.getPodchaserId().toString());
                }

                if (listener != null) {
                    listener.onSuccess(rating);
                }
                return;
            }, error -> {
                DebugLogger.error("PodcastGuru", "Can't fetch episode rating from db, episodeId: " + episode.getEpisodeId(), error);
                // With no readable local copy there is nothing to fall back on, hence null.
                fetchEpisodeRating(episode, null, listener, errorListener);
            });
    }

    public final void fetchEpisodeRating(Episode episode, ProductDetailsRecord cachedRating, @Nullable Callbacks.SuccessCallback listener, @Nullable Callbacks.ErrorCallback errorListener) {
        // A marker here means an earlier request found no rating, so null is reported without
        // asking the service again.
        if (mEpisodeRatingCache.containsKey(episode.getEpisodeId())) {
            if (listener != null) {
                listener.onSuccess(null);
            }
            return;
        }

        // Persistable ids are sent to the service directly. Other podcasts are identified by feed
        // URL, which requires loading the podcast record from the store first.
        if (Podcast.isPersistable(episode.getPodcastId())) {
            fetchEpisodeRatingFromNetwork(episode.getPodcastId(), null, episode.getEpisodeId(), episode.getTranscript(), cachedRating, listener, errorListener);
        } else {
            AppComponents.getInstance().getPodcastListStore(mContext).loadPodcast(episode.getPodcastId(), null, result -> {
                if (result.getData() == null) {
                    if (errorListener != null) {
                        // Without the podcast record there is no feed URL to query.
                        errorListener.onError(new Exception("Can't load episode rating: podcast is missing"));
                    }
                    return;
                }
                fetchEpisodeRatingFromNetwork(null, result.getData().getFeedUrl(), episode.getEpisodeId(), episode.getTranscript(), cachedRating, listener, errorListener);
            });
        }
    }

    public final void fetchEpisodeRatingFromNetwork(String podcastId, String feedUrl, String episodeId, String episodeGuid, ProductDetailsRecord cachedRating, @Nullable Callbacks.SuccessCallback listener, @Nullable Callbacks.ErrorCallback errorListener) {
        PodchaserManager manager = PodchaserManager.getInstance(mContext);
        // A stored token avoids the refresh round trip.
        if (manager.hasAccessToken()) {
            fetchEpisodeRatingFromPodchaser(podcastId, feedUrl, episodeId, episodeGuid, cachedRating, manager.getStoredAccessToken(), listener, errorListener);
            return;
        }

        // Otherwise a limited-scope token is requested, and the request goes ahead only if the
        // manager then reports itself authenticated.
        manager.refreshLimitedScopeToken(() -> {
            if (manager.isAuthenticated()) {
                fetchEpisodeRatingFromPodchaser(podcastId, feedUrl, episodeId, episodeGuid, cachedRating, manager.getAccessToken().getToken(), listener, errorListener);
            } else {
                if (errorListener != null) {
                    errorListener.onError(new RuntimeException("Can't fetch Podchaser rating: no limited scope token"));
                }
            }
        });
    }

    public final void fetchEpisodeRatingFromPodchaser(String podcastId, String feedUrl, String episodeId, String episodeGuid, ProductDetailsRecord cachedRating, String accessToken, @Nullable Callbacks.SuccessCallback listener, @Nullable Callbacks.ErrorCallback errorListener) {
        PodchaserManager manager = PodchaserManager.getInstance(mContext);
        new PodchaserEpisodeRatingRequest(mContext, accessToken, podcastId, feedUrl, episodeGuid, episodeId).execute((Callbacks.SuccessCallback<ProductDetailsRecord>) rating -> {
            if (rating != null) {

                if (rating.getPodchaserId() != null) {
                    manager.cacheEpisodeToken(episodeId, rating.getPodchaserId().toString());
                }

                // Persist to the database
                saveEpisodeRating(episodeId, rating);
            } else {
                // A null answer is not saved to the database. The marker makes fetchEpisodeRating
                // answer null without making another request.
                mEpisodeRatingCache.put(episodeId, null);
            }

            if (listener != null) {
                // The listener runs for null answers too and receives null.
                listener.onSuccess(rating);
            }
        }, (Callbacks.ErrorCallback<Exception>) error -> {
            DebugLogger.error("PodcastGuru", "Can't load episode rating, podcastId=" + podcastId + ", feedUrl=" + feedUrl + ", episodeId=" + episodeId + ", episodeGuid=" + episodeGuid, error.getCause());

            // The stale copy from loadEpisode is returned as a success. Only when there is none
            // does the error reach the caller. For example, a two-day-old record plus a network
            // failure yields that old record.
            if (cachedRating != null) {
                if (listener != null) {
                    listener.onSuccess(cachedRating);
                }
                return;
            }

            if (errorListener != null) {
                errorListener.onError(error);
            }
        });
    }

    public final void saveEpisodeRating(String episodeId, ProductDetailsRecord rating) {
        AsyncLoader.execute("db_save_episode_rating:" + episodeId, mContext, mExecutor, () -> {
            PodcastDbUtil.saveEpisodeRating(mContext, episodeId, rating);
        }).then(null, null);
    }

    @Override
    public void loadPodcast(Podcast podcast, @Nullable Callbacks.SuccessCallback listener, @Nullable Callbacks.ErrorCallback errorListener) {
        AsyncLoader.execute("db_fetch_podcast_rating:" + podcast.getKey(), mContext, mExecutor, () -> PodcastDbUtil.getPodcastRating(mContext, podcast.getKey()))
            .then(rating -> {
                // Unlike episodes, a fresh podcast record without a remote id is returned as is.
                if (isStale(rating)) {
                    fetchPodcastRating(podcast, rating, listener, errorListener);
                    return;
                }
                if (rating.getPodchaserId() != null) {
                    PodchaserManager.getInstance(mContext).cachePodcastId(podcast.getKey(), rating.getPodchaserId().toString());
                }

                if (listener != null) {
                    listener.onSuccess(rating);
                }
            }, error -> {
                DebugLogger.error("PodcastGuru", "Can't fetch podcast rating from db, podcastId: " + podcast.getKey(), error);
                fetchPodcastRating(podcast, null, listener, errorListener);
            });
    }

    public void setEpisodeRating(Episode episode, long podchaserId, int rating, @Nullable Callbacks.SuccessCallback successListener, @Nullable Callbacks.ErrorCallback errorListener) {
        String episodeId = episode.getEpisodeId();
        PodchaserManager manager = PodchaserManager.getInstance(mContext);

        Callbacks.SuccessCallback onSuccess = new Callbacks.SuccessCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Runs only after the service accepts the rating. The local tracker is updated
                // before the refetch starts.
                ListenTimeTracker.getInstance(mContext).addEpisodeRating(episode, rating);

                // Removing the marker first is what lets the refetch below reach the network
                // instead of answering null.
                mEpisodeRatingCache.remove(episodeId);

                // Get the episode rating, so it is in the cache.
                fetchEpisodeRating(episode, null, null, null);

                if (successListener != null) {
                    // The caller gets null, not the service's String result or the refetched
                    // rating.
                    successListener.onSuccess(null);
                }
            }
        };

        Callbacks.ErrorCallback onError = new Callbacks.ErrorCallback<Exception>(){
            @Override
            public void onError(Exception error) {
                DebugLogger.error("PodcastGuru", "Failure setting the episode rating", error);
                if (errorListener != null) {
                    errorListener.onError(error);
                }
            }
        };

        // No executor is given here, unlike the other database tasks in this class.
        AsyncLoader.execute("get_episode_rating_from_db", mContext, () -> {
            ProductDetailsRecord r = PodcastDbUtil.getEpisodeRating(mContext, episodeId);
            // Only a fresh record is patched. The new rating replaces the fourth constructor
            // argument, and all other fields, including the update time, are copied, so freshness
            // is unchanged. A stale or missing record is returned untouched, and null stays null
            // without being dereferenced.
            if (!isStale(r)) {
                r = new ProductDetailsRecord(r.getEpisodeId(), r.getPodchaserId(), r.getRating(), rating, r.getRatingCount(), r.getPodchaserUrl(), r.getLastUpdateTime());
                PodcastDbUtil.saveEpisodeRating(mContext, episodeId, r);
            }
            return r;
        }).then(new Callbacks.SuccessCallback<ProductDetailsRecord>() {
            @Override
            public void onSuccess(ProductDetailsRecord result) {
                // The remote rating is sent whatever the database step produced; that result is
                // not used.
                manager.rateEpisode(podchaserId, rating, onSuccess, onError);
            }
        }, new Callbacks.ErrorCallback<ApiError>() {
            @Override
            public void onError(ApiError error) {
                DebugLogger.error("PodcastGuru", "Can't get episode rating from db", error);
                // A database failure is logged but does not stop the remote rating.
                manager.rateEpisode(podchaserId, rating, onSuccess, onError);
            }
        });
    }

    public void setPodcastRating(Podcast podcast, long podchaserId, int rating, @Nullable Callbacks.SuccessCallback successListener, @Nullable Callbacks.ErrorCallback errorListener) {
        String podcastId = podcast.getKey();
        PodchaserManager manager = PodchaserManager.getInstance(mContext);

        Callbacks.SuccessCallback onSuccess = new Callbacks.SuccessCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ListenTimeTracker.getInstance(mContext).addPodcastRating(podcast, rating);

                mPodcastRatingCache.remove(podcastId);

                // Get the podcast rating, so it is in the cache.
                fetchPodcastRating(podcast, null, null, null);

                if (successListener != null) {
                    successListener.onSuccess(null);
                }
            }
        };

        Callbacks.ErrorCallback onError = new Callbacks.ErrorCallback<Exception>(){
            @Override
            public void onError(Exception error) {
                DebugLogger.error("PodcastGuru", "Failure setting the podcast rating", error);
                if (errorListener != null) {
                    errorListener.onError(error);
                }
            }
        };

        AsyncLoader.execute("get_podcast_rating_from_db", mContext, () -> {
            PodcastRating r = PodcastDbUtil.getPodcastRating(mContext, podcastId);
            if (!isStale(r)) {
                // Same patch as for episodes, but the new rating goes in the third argument.
                r = new PodcastRating(r.getPodchaserId(), r.getRating(), rating, r.getRatingCount(), r.getPodchaserUrl(), r.getLastUpdateTime());
                PodcastDbUtil.savePodcastRating(mContext, podcastId, r);
            }
            return r;
        }).then(new Callbacks.SuccessCallback<PodcastRating>() {
            @Override
            public void onSuccess(PodcastRating result) {
                manager.ratePodcast(podchaserId, rating, onSuccess, onError);
            }
        }, new Callbacks.ErrorCallback<ApiError>() {
            @Override
            public void onError(ApiError error) {
                DebugLogger.error("PodcastGuru", "Can't get podcast rating from db", error);
                manager.ratePodcast(podchaserId, rating, onSuccess, onError);
            }
        });
    }

    public final void fetchPodcastRating(Podcast podcast, PodcastRating cachedRating, @Nullable Callbacks.SuccessCallback listener, @Nullable Callbacks.ErrorCallback errorListener) {
        // Same marker check as fetchEpisodeRating, keyed by podcast key.
        if (mPodcastRatingCache.containsKey(podcast.getKey())) {
            if (listener != null) {
                listener.onSuccess(null);
            }
            return;
        }

        PodchaserManager manager = PodchaserManager.getInstance(mContext);
        if (manager.hasAccessToken()) {
            fetchPodcastRatingFromNetwork(podcast, cachedRating, manager.getStoredAccessToken(), listener, errorListener);
            return;
        }

        manager.refreshLimitedScopeToken(() -> {
            if (manager.isAuthenticated()) {
                fetchPodcastRatingFromNetwork(podcast, cachedRating, manager.getAccessToken().getToken(), listener, errorListener);
            } else {
                if (errorListener != null) {
                    errorListener.onError(new RuntimeException("Can't fetch Podchaser rating: no limited scope token"));
                }
            }
        });
    }

    public final void fetchPodcastRatingFromNetwork(Podcast podcast, PodcastRating cachedRating, String accessToken, @Nullable Callbacks.SuccessCallback listener, @Nullable Callbacks.ErrorCallback errorListener) {
        String podcastId;
        String feedUrl;
        // Unlike the episode path, the feed URL comes from the Podcast object itself, so no store
        // lookup is needed.
        if (Podcast.isPersistable(podcast.getKey())) {
            podcastId = podcast.getKey();
            feedUrl = null;
        } else {
            podcastId = null;
            feedUrl = podcast.getFeedUrl();
        }

        PodchaserManager manager = PodchaserManager.getInstance(mContext);

        new PodcastRatingFetcher(mContext, accessToken, podcastId, feedUrl).execute((Callbacks.SuccessCallback<PodcastRating>) rating -> {

            if (rating != null) {
                if (rating.getPodchaserId() != null) {
                    manager.cachePodcastId(podcast.getKey(), rating.getPodchaserId().toString());
                }

                // Persist to the database
                savePodcastRating(podcast.getKey(), rating);
            } else {
                // This marker is what makes fetchPodcastRating answer null without a new request.
                mPodcastRatingCache.put(podcast.getKey(), null);
            }

            if (listener != null) {
                listener.onSuccess(rating);
            }
        }, (Callbacks.ErrorCallback<Exception>) error -> {
            DebugLogger.error("PodcastGuru", "Can't load podcast rating, podcastId=" + podcastId + ", feedUrl=" + feedUrl, error.getCause());
            // A message containing "404" goes straight to the error listener, skipping the
            // stored-copy fallback used for other failures.
            if (error.getMessage() != null && error.getMessage().contains("404")) {
                if (errorListener != null) {
                    errorListener.onError(new Exception("getPodcastRatingFromNetwork request failed: " +error.getMessage()));
                }
                return;
            }

            if (cachedRating != null) {
                if (listener != null) {
                    listener.onSuccess(cachedRating);
                }
                return;
            }

            if (errorListener != null) {
                errorListener.onError(new Exception("getPodcastRatingFromNetwork request failed: " +error.getMessage()));
            }
        });
    }

    // A rating is stale when it is missing or older than one day.
    public final boolean isStale(PodcastRating rating) {
        // The comparison is strict. A record updated exactly 86,400,000 ms ago is still fresh,
        // while one updated 25 hours ago (90,000,000 ms) is stale.
        return rating == null || (System.currentTimeMillis() - rating.getLastUpdateTime().getTime()) > 86400000L;
    }
}
