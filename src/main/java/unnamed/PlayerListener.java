package unnamed;

/**
 * Told when a player fails; what and extra are the player's error codes. True when the error was
 * handled.
 */
public interface PlayerListener {
    boolean onPlayerError(AudioPlayerBackend player, int what, int extra);
}
