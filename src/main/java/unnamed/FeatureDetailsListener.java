package unnamed;

/** Told when a vote was asked for on a feature's details screen. */
public interface FeatureDetailsListener {
    void onFeatureVoted();
}
