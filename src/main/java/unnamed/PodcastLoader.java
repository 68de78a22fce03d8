/*
 * Turns a sharing link into PodcastData. The local store is tried by podcast id; a local hit gets
 * its episodes attached, and a miss asks fallbackResolver for a feed URL that catalog then
 * fetches. Each asynchronous step rechecks the token. The caller's callbacks are reached only
 * through two wrappers that stay silent after cancellation, and the success wrapper also turns a
 * result without a podcast into an error.
 */
package unnamed;

import com.dranerex.podcastguru.model.Podcast;

import java.util.Collections;
import java.util.function.Consumer;

public final class PodcastLoader {

    public final PodcastListStore feedSource;
    public final EpisodeRepository episodeStore;
    public final PodcastRepository catalog;
    public final FeedUrlResolver fallbackResolver;

    public PodcastLoader(
        PodcastListStore podcastStore,
        EpisodeRepository episodeStore,
        PodcastRepository catalog,
        FeedUrlResolver fallbackResolver
    ) {
        this.feedSource = podcastStore;
        this.episodeStore = episodeStore;
        this.catalog = catalog;
        this.fallbackResolver = fallbackResolver;
    }

    public void resolve(
        PodcastSharingLink id,
        Cancelable token,
        Callbacks.SuccessCallback onSuccess,
        Callbacks.ErrorCallback onError
    ) {
        // A request already cancelled gets neither callback.
        if (token.isCancelled()) {
            return;
        }

        // Errors are only forwarded while the request is still active
        Callbacks.ErrorCallback errorCallback = apiError -> {
            if (!token.isCancelled()) {
                onError.onError(apiError);
            }
        };

        Callbacks.SuccessCallback successCallback = item -> {
            PodcastData podcastData = (PodcastData) item;
            if (!token.isCancelled()) {
                if (podcastData != null && podcastData.podcast != null) {
                    onSuccess.onSuccess(podcastData);
                } else {
                    // Routed through the error wrapper so the caller sees one error path.
                    errorCallback.onError(new ApiError("Missing podcast in resolved feed"));
                }
            }
        };

        // Try the local store first, then resolve via the catalog
        feedSource.loadPodcastByFeedId(id.podcastId, token, result -> {
            Podcast localPodcast = (Podcast) result;
            if (token.isCancelled()) return;
            if (localPodcast != null) {
                attachLocalEpisodes(id, localPodcast, token, successCallback, errorCallback);
            } else {
                // Only a local miss reaches the catalog; a null or empty URL ends in an error
                // rather than a fetch.
                fallbackResolver.lookupFeedUrl(id.podcastId, feedUrl -> {
                    String url = (String) feedUrl;
                    if (token.isCancelled()) return;
                    if (url == null || url.isEmpty()) {
                        errorCallback.onError(new ApiError("Catalog did not resolve the podcast"));
                    } else {
                        // Remote results pass through successCallback, so a missing podcast is
                        // reported as an error.
                        catalog.fetchCreditsPage(url, null).execute(successCallback, errorCallback);
                    }
                }, errorCallback);
            }
        }, errorCallback);
    }

    public final void attachLocalEpisodes(
        PodcastSharingLink id,
        Podcast podcast,
        Cancelable token,
        Callbacks.SuccessCallback onSuccess,
        Callbacks.ErrorCallback onError
    ) {
        // Without an episode source no database read happens; the podcast is returned with empty
        // episode lists and null remaining fields.
        if (id.episodeSource == null) {
            onSuccess.onSuccess(new PodcastData(
                podcast,
                Collections.emptyList(),
                Collections.emptyList(),
                null,
                null,
                null,
                null
            ));
            return;
        }
        episodeStore.loadPodcastEpisodes(podcast.getKey(), SortOrder.NOT_SPECIFIED, token, (Consumer<DbResult<EpisodeBatch>>) dbResult -> {
            // A failed read or null data becomes an ApiError wrapping the result's error.
            if (!dbResult.isSuccess() || dbResult.getData() == null) {
                onError.onError(new ApiError("Could not load local episodes", dbResult.getError()));
                return;
            }
            EpisodeBatch episodeBatch = (EpisodeBatch) dbResult.getData();
            // When called from resolve, onSuccess is the checking wrapper, so cancellation and the
            // podcast check still apply here.
            onSuccess.onSuccess(new PodcastData(
                podcast,
                episodeBatch.episodes,
                episodeBatch.liveEpisodes,
                episodeBatch.remoteItems,
                null, null, null
            ));
        });
    }
}
