/*
 * Holds the podcast shown on a detail screen in LiveData and loads what surrounds it: subscription
 * state, a missing summary, Podchaser info and reviews, value metadata (exposed as episodes) and
 * tags. setPodcast must come first, because every fetch reads the current podcast from the podcast
 * LiveData and most return early when it is null. Async callbacks in fetchMissingSummary,
 * refreshPodcast and setPodcast compare the key they started with against the current podcast and
 * drop results for a podcast no longer shown. MutableLiveData.setValue must be called on the main
 * thread, so every callback here has to arrive there.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.tpi.PodcastIndexRepository;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

public class PodcastDetailViewModel extends ServiceViewModel {
    public final androidx.lifecycle.MutableLiveData podcast;
    public final androidx.lifecycle.MutableLiveData podchaserInfo;
    /**
     * Holds the podcast's value splits, or a single refreshed PodcastValue, not episode objects.
     */
    public final androidx.lifecycle.MutableLiveData episodes;
    public final androidx.lifecycle.MutableLiveData subscribed;
    public final androidx.lifecycle.MutableLiveData unsubscribeMessage;
    public final androidx.lifecycle.MutableLiveData error;
    public final androidx.lifecycle.MutableLiveData reviews;

    public PodcastDetailViewModel(Application application) {
        super(application);
        // Starts at FALSE, so observers see "not subscribed" until checkSubscriptionState
        // finishes.
        subscribed = new androidx.lifecycle.MutableLiveData(Boolean.FALSE);
        podchaserInfo = new androidx.lifecycle.MutableLiveData();
        error = new androidx.lifecycle.MutableLiveData();
        unsubscribeMessage = new androidx.lifecycle.MutableLiveData();
        podcast = new androidx.lifecycle.MutableLiveData();
        reviews = new androidx.lifecycle.MutableLiveData();
        episodes = new androidx.lifecycle.MutableLiveData();
    }

    public void checkSubscriptionState(Context context) {
        if (getPodcast() == null) {
            return;
        }

        // Reads the subscription map a single time through observeOnce rather than following later
        // changes.
        Subscriptions.observeOnce(getEpisodeService().getAllSubscriptionsLiveData(),
                new androidx.lifecycle.Observer() {
                    @Override
                    public void onChanged(Object data) {
                        PodcastDetailViewModel.this.handleSubscriptions((Map) data);
                    }
                });
    }


    private void handleSubscriptions(Map subscriptions) {
        if (getPodcast() == null) {
            return;
        }

        DebugLogger.debug("PodcastGuru", "subscription state check completed");
        // A null map, or one without the current podcast's key, counts as not subscribed.
        boolean isSubscribed = subscriptions != null && subscriptions.containsKey(getPodcast().getKey());
        subscribed.setValue(isSubscribed);
    }

    public void fetchMissingSummary() {
        // Needs a podcast to be set, since getPodcast() is not null-checked here. The key is
        // captured so the callback can tell whether another podcast was shown meanwhile.
        final String requestedKey = getPodcast().getKey();
        getArtworkService().fetchPodcast(getPodcast().getFeedUrl(), getPodcast().getKey(), createCancellationFlag(),
                (Consumer<DbResult>) outcome -> {
                    if (getPodcast() == null || !Objects.equals(getPodcast().getKey(), requestedKey)) {
                        return;
                    }

                    if (!outcome.isSuccess()) {
                        DebugLogger.error("PodcastGuru", "Error fetching summary for: " + getPodcast().getOwner(), (Throwable) outcome.getError());
                    } else {
                        Podcast updatedPodcast = (Podcast) outcome.getData();
                        // The fetched podcast is stored before it is published. setPodcast then
                        // sees the same key, so it only refreshes the value list and does not log
                        // a view again.
                        persistPodcast(updatedPodcast);
                        setPodcast(updatedPodcast);
                        DebugLogger.debug("PodcastGuru", "Fetched missing summary for: " + updatedPodcast.getOwner());
                    }
                });
    }

    public void refreshPodcast(Cancelable cancelable) {
        if (getPodcast() == null || getPodcast().getKey() == null) {
            return;
        }

        getEpisodeService().loadPodcast(getPodcast().getKey(), cancelable, result -> {
            Podcast newPodcast = (Podcast) result.getData();
            Podcast currentPodcast = getPodcast();
            if (newPodcast != null && currentPodcast != null && Objects.equals(newPodcast.getKey(), currentPodcast.getKey())) {
                // mergeFrom changes the current object in place. The LiveData is set again only
                // when it reports a change, so a refresh that changes nothing does not notify
                // observers.
                boolean changed = currentPodcast.mergeFrom(newPodcast);
                if (changed) {
                    podcast.setValue(currentPodcast);
                }
            }
        });
    }

    /**
     * Reads the key from the "key_podcast_id" extra. Both success and failure are posted to error
     * as a DbResult, so observers must check which one they got.
     */
    public void fetchPodcastFromShortcutIntent(Intent intent, Cancelable onComplete) {
        final String podcastKey = intent.getStringExtra("key_podcast_id");
        // Without the extra, nothing is posted to error, so observers get no value at all.
        if (podcastKey == null) {
            DebugLogger.error("PodcastGuru", "fetchPodcastFromShortcutIntent: no podcast id");
            return;
        }

        getEpisodeService().loadPodcast(podcastKey, onComplete, result -> {
            if (result.getData() != null) {
                error.setValue(result);
            } else if (Podcast.isPersistable(podcastKey)) {
                PodcastHelper.loadPodcastDetails(getAppContext(), podcastKey, null,
                        podcastData -> {
                            if (podcastData != null) {
                                error.setValue(DbResult.success(((PodcastData) podcastData).podcast));
                            } else {
                                error.setValue(DbResult.failure(new Exception("Podcast not found, id=" + podcastKey)));
                            }

                        }, t -> {
                            // The cause of the ApiError is what gets logged and reported.
                            DebugLogger.error("PodcastGuru", "error while loading podcast", ((ApiError) t).getCause());
                            error.setValue(DbResult.failure(((ApiError) t).getCause()));
                        });
            } else {
                DebugLogger.error("PodcastGuru", "fetchPodcastFromShortcutIntent: can't find non-iTunes podcast " + podcastKey);
                error.setValue(DbResult.failure(new Exception("Podcast not found, id=" + podcastKey)));
            }
        });
    }

    public Podcast getPodcast() {
        return (Podcast) podcast.getValue();
    }

    public androidx.lifecycle.LiveData<Podcast> getPodcastLiveData() {
        return podcast;
    }

    public androidx.lifecycle.LiveData<DbResult<Podcast>> getErrorLiveData() {
        return error;
    }

    public androidx.lifecycle.LiveData<DbResult<PodcastRating>> getPodchaserInfoLiveData() {
        return podchaserInfo;
    }

    public List getEpisodes() {
        return (List) episodes.getValue();
    }

    public androidx.lifecycle.MutableLiveData<List<PodcastValue>> getEpisodesLiveData() {
        return episodes;
    }

    public androidx.lifecycle.LiveData<ParsedRecord> getReviewsLiveData() {
        return reviews;
    }

    public androidx.lifecycle.LiveData<Boolean> getSubscribedLiveData() {
        return subscribed;
    }

    public androidx.lifecycle.LiveData getUnsubscribeMessage() {
        return unsubscribeMessage;
    }


    public boolean hasPodcast() {
        return getPodcast() != null;
    }


    public void fetchPodchaserInfo(boolean force) {
        // Any stored result, success or failure, blocks a refetch unless force is true, so a
        // failed load is retried only when forced.
        if (getPodcast() == null || (!force && podchaserInfo.getValue() != null))
            return;

        getSyncService().loadPodcast(getPodcast(),
                v -> {
                    podchaserInfo.setValue(DbResult.success(v));
                },
                e -> podchaserInfo.setValue(DbResult.failure((Exception) e)));
    }

    public void fetchReviews() {
        // Captured locally so the error log names the podcast the request was made for.
        final Podcast podcast = (Podcast) this.podcast.getValue();
        if (podcast == null)
            return;

        // Failures are only logged; reviews keeps whatever value it had.
        PodchaserManager.getInstance(getAppContext()).fetchPodcastInfo(podcast,
                podcastInfo -> reviews.setValue(podcastInfo),
                error -> {
                    DebugLogger.error("PodcastGuru", "Podchaser podcast info fetch failed for podcast id=" + podcast.getKey() + ", feedURL=" + podcast.getFeedUrl(), (ApiError) error);
                });
    }

    public void observePodcastUpdates(Consumer<List<String>> consumer) {
        if (getPodcast() == null) {
            return;
        }

        getTagRepository().getTagsForPodcast(getPodcast().getKey(), consumer);
    }

    public void setPodcast(Podcast p) {
        Podcast existing = (Podcast) this.podcast.getValue();
        this.podcast.setValue(p);

        // Setting the same key again only replaces the value list, and only when the new podcast
        // has a first value. No view is logged and no refresh starts. A new key sets the list,
        // logs a view and may refresh the value metadata.
        if (p == null) {
            // Cleared, so clear the episode list too.
            episodes.setValue(null);
            return;
        } else if (existing != null && p.getKey().equals(existing.getKey())) {
            if (p.getFirstValue() != null) {
                // Same podcast: only refresh the value list.
                episodes.setValue(p.getValueSplits());
            }

            return;
        }

        episodes.setValue(p.getValueSplits());

        // Record the podcast view.
        ListenTimeTracker.getInstance(getAppContext()).logPodcastView(p);

        PodcastValue value = p.getFirstValue();
        // Only a present, non-stale first value skips the refresh. A missing value or a stale one
        // requests fresh metadata.
        if (value != null && !PodcastIndexRepository.isStale(value)) {
            // Nothing else to do
            return;
        }

        // Request fresh value metadata for the podcast.
        final String key = p.getKey();
        PodcastIndexRepository.getInstance(getAppContext()).refreshPodcastValue(p,
                new Consumer<PodcastValue>() {
                    @Override
                    public void accept(PodcastValue p) {
                        Podcast existing = (Podcast) podcast.getValue();
                        // A refresh that finishes after another podcast was set, or that returns
                        // null, leaves the list unchanged.
                        if (existing == null || !existing.getKey().equals(key)) {
                            return;
                        } else if (p == null) {
                            return;
                        }

                        // Only apply the result if the same podcast is still shown.
                        episodes.setValue(Collections.singletonList(p));
                    }
                });
    }

    public void subscribe() {
        Podcast podcast = getPodcast();
        if (podcast == null) {
            Toast.makeText(getAppContext(), R.string.please_wait, Toast.LENGTH_LONG).show();
            return;
        }

        // subscribed becomes TRUE at once without waiting for the service. unsubscribe, by
        // contrast, waits for its callback.
        getEpisodeService().subscribe(podcast, null, null, null);
        subscribed.setValue(Boolean.TRUE);
    }

    public void unsubscribe() {
        Podcast podcast = getPodcast();
        if (podcast == null) {
            Toast.makeText(getAppContext(), R.string.please_wait, Toast.LENGTH_LONG).show();
            return;
        }

        getEpisodeService().unsubscribe(podcast,
                createCancellationFlag(),
                (Consumer<Exception>) e -> {
                    // A null exception means the unsubscribe succeeded; only then does subscribed
                    // turn FALSE.
                    if (e == null) {
                        subscribed.setValue(Boolean.FALSE);
                    } else {
                        unsubscribeMessage.setValue(new ErrorEvent(R.string.failed_to_unsubscribe));
                        DebugLogger.error("PodcastGuru", "Failed to unsubscribe to podcast: " + podcast.getKey(), e);
                    }
                });
    }

    public final void persistPodcast(Podcast podcast) {
        getEpisodeService().update(podcast);
    }
}
