/*
 * Declares loading of a podcast or an episode. Each method takes a success callback and an error
 * callback for the outcome.
 */
package unnamed;

import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

public interface PodcastCallback {
    void loadPodcast(Podcast podcast, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback);
    void loadEpisode(Episode episode, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback);
}
