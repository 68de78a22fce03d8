package unnamed;

public interface PlayerInfoListener {
    /**
     * Told of the what and extra info codes reported for mp. True when the event was handled.
     */
    public abstract boolean onPlayerInfo(AudioPlayerBackend mp, int what, int extra);
}
