package unnamed;

/**
 * Told when a player has played its track to the end.
 */
public interface PlayerCallbacks {
    void onPlaybackCompleted(AudioPlayerBackend player);
}
