package unnamed;

import com.dranerex.podcastguru.model.Podcast;

import java.util.List;
import java.util.function.Consumer;

/**
 * Raw List and Consumer parameters carry no element type, so callers and implementers must agree
 * on their contents.
 */
public interface PodcastActions {

    void runOnPlaylist(String title, List excludedPositions, final Runnable runnable);

    void runOnEpisode(String title, String buttonTitle, final Runnable runnable);

    void observeChanges(final Consumer finalizer);

    void showMessage(final String message);

    String buildShareLink(final Podcast pod);

    void requestResult(final String requestId, final Consumer callback);
}
