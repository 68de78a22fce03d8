/*
 * Contract for storing per-episode playback progress and the last played episode. Its methods
 * report back through callbacks, returned LiveData or a Consumer, depending on the method.
 */
package unnamed;

import java.util.List;
import java.util.function.Consumer;

/**
 * Saved playback state of episodes: position, duration, finished flag and the last played one.
 */
public interface PlaybackStateStore {
    void loadEpisodeStates(List episodeIds, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback);

    /**
     * Takes episode ids, while the method below takes episode objects. Both return LiveData for
     * the outcome.
     */
    androidx.lifecycle.LiveData updateEpisodesFinished(List episodeIds, boolean finished);

    androidx.lifecycle.LiveData markEpisodesFinished(List episodes, boolean finished);

    String getLastPlayedEpisodeId();

    String getLastNonEmptyPlayedEpisodeId();

    boolean getLastPlayedLaunchFlag();

    void setLastPlayedEpisode(String episodeId, boolean launchFlag);

    /**
     * Saves position, duration and the completed flag for one episode in a single call.
     */
    void updateEpisodeState(String episodeId, long savedPosition, long duration, boolean completed);

    void markPodcastAllCompleted(String podcastId, Consumer callback);
}
