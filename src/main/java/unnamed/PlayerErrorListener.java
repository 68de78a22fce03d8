package unnamed;

/**
 * Told when a player fails; what and extra are the player's error codes. True when the error was
 * handled.
 */
public interface PlayerErrorListener {
    boolean onPlayerError(AudioPlayerBackend player, int what, int extra);
}
