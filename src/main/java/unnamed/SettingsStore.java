/*
 * Declares the settings contract only: the shown code holds no state, so storage, defaults and
 * mirroring all live in implementations. Most settings come as getter and setter pairs, several
 * keyed by a podcast or playlist id, and clear and the language filter methods act on the whole
 * store rather than one id.
 */
package unnamed;

import java.util.Collection;

/**
 * User settings that are kept on the device and mirrored to the cloud: playback speeds, skip
 * times, hide-completed flags, region, language filter and whether the user rated the app.
 */
public interface SettingsStore {
    float getGlobalPlaybackSpeed();

    void setGlobalPlaybackSpeed(float speed);

    /**
     * Returns a boxed Float, unlike the global getter's float, so an implementation can return
     * null for a podcast that has no speed of its own.
     */
    Float getPodcastPlaybackSpeed(String podcastId);

    void setPodcastPlaybackSpeed(String podcastId, float speed);

    androidx.lifecycle.MutableLiveData getLanguagesToFilterLiveData();

    void setHideCompletedLatest(boolean hide);

    boolean isHideCompletedLatest();

    void setHideCompletedPopular(boolean hide);

    boolean isHideCompletedPopular();

    void setHideCompletedOffline(boolean hide);

    boolean isHideCompletedOffline();

    void setRegionCode(String code);

    String getRegionCode();

    void setUserProvidedRating(boolean rated);

    boolean hasUserProvidedRating();

    void setOutroSkipTime(String podcastId, int time);

    int getOutroSkipTime(String podcastId);

    void setIntroSkipTime(String podcastId, int time);

    int getIntroSkipTime(String podcastId);

    int getSkipBackStepSeconds();

    void updatePodcastSettings(String podcastId);

    void resetPodcastSettings(String podcastId);

    boolean isHideCompletedForPodcast(String podcastId);

    void updateRemotePodcastSettings(String podcastId);

    void resetRemotePodcastSettings(String podcastId);

    boolean isHideCompletedForPlaylist(String playlistId);

    /**
     * Takes the flag before the id, the reverse of the skip-time setters, which take the id first,
     * so check the argument order when calling it.
     */
    void setHideCompletedForPlaylist(boolean hide, String playlistId);

    void setHideCompletedForPodcast(boolean hide, String podcastId);

    void clear();

    void setLanguagesToFilter(Collection languages);

    void addLanguageFilter(String language);

    void removeLanguageFilter(String language);
}
