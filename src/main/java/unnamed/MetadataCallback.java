/*
 * Decides, on each playback metadata change, whether the playing media needs a fresh live-value
 * lookup. No media id clears the manager. The same id while live does nothing. Any other id clears
 * an old live session, records the new id, marks the manager live and loads the live episode
 * asynchronously, subscribing to its value only if that id is still current when the load returns.
 */
package unnamed;

import android.support.v4.media.MediaMetadataCompat;

import com.dranerex.podcastguru.model.LiveEpisode;

import java.net.URISyntaxException;

public class MetadataCallback extends AudioRepository.PlaybackListenerAdapter {
    public final LivePodcastValueManager liveManager;
    public final AudioRepository audioRepository;

    public MetadataCallback(LivePodcastValueManager liveManager, AudioRepository audioRepository) {
        this.liveManager = liveManager;
        this.audioRepository = audioRepository;
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat mediaMetadataCompat) {
        String currentId = audioRepository.getMediaId();
        if (currentId == null) {
            LivePodcastValueManager.setEpisodeId(liveManager, null);
            liveManager.clear();
            return;
        } else if (LivePodcastValueManager.isLive(liveManager)) {
            // Metadata for the episode already tracked arrives repeatedly; returning here avoids
            // reopening the subscription.
            if (currentId.equals(LivePodcastValueManager.getEpisodeId(liveManager))) {
                return;
            }
            liveManager.clear();
        }
        LivePodcastValueManager.setEpisodeId(liveManager, currentId);
        LivePodcastValueManager.setLive(liveManager, true);
        // live is set before the load so repeated metadata for this id is ignored even when the
        // load later fails.
        AppComponents.getInstance().getEpisodeRepository(LivePodcastValueManager.getAppContext(liveManager)).loadLiveEpisode(currentId, null, result -> {
            if (!result.isSuccess()) {
                DebugLogger.debug("PodcastGuru", "Couldn't load live episode " + currentId + "(probably it's a non-live episode id)");
                return;
            }
            String checkId = LivePodcastValueManager.getEpisodeId(liveManager);
            // Playback may have moved to another id while loading; subscribing then would attach a
            // stale episode's value.
            if (currentId.equals(checkId)) {
                LiveEpisode liveEpisode = result.getData();
                try {
                    LivePodcastValueManager.applyLiveValue(liveManager, liveEpisode.getSocketIoValue());
                } catch (URISyntaxException e) {
                    DebugLogger.warn("PodcastGuru", "Can't load live podcast value", e);
                }
            }
        });
    }
}
