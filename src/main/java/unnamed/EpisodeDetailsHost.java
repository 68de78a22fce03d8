package unnamed;

/**
 * Host of an episode list that closes its details panel when the list overlay is tapped.
 */
public interface EpisodeDetailsHost {
    void closeDetails();
}
