package unnamed;

public interface RangeMatcher {
    /**
     * Returns whether this matcher accepts the what and extra codes reported for mp.
     */
    public abstract boolean onPlayerInfo(AudioPlayerBackend mp, int what, int extra);
}
