/*
 * Immutable pair of an ErrorLogger2 and a LimitsProvider, fixed at construction and exposed as
 * public final fields.
 */
package unnamed;

public final class EpisodeSyncState {
    public final ErrorLogger2 episodeStore;
    public final LimitsProvider syncSource;

    public EpisodeSyncState(ErrorLogger2 episodeStore, LimitsProvider syncSource) {
        this.episodeStore = episodeStore;
        this.syncSource = syncSource;
    }
}
