/*
 * Receives position updates; the response event is optional and ignored by default.
 */
package unnamed;

public interface PositionListener extends Resettable {
    default void onEvent(PodchaserEpisodeResponse podchaserEpisodeResponse) {
    }

    void onPosition(long j);
}
