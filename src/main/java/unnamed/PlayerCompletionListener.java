package unnamed;

/**
 * Told when a player has played its track to the end.
 */
public interface PlayerCompletionListener {
    void onPlaybackCompleted(AudioPlayerBackend player);
}
