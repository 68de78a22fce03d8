package unnamed;

/**
 * An activity that waits for its episode list to show its first content.
 */
public interface EpisodeListHost {
    void onContentReady();
}
