/*
 * Interface for a playback session that can queue a source at a start position; by default reset()
 * stops the session and the poll interval comes from SessionTiming's default value.
 */
package unnamed;

public interface PlaybackSession extends Resettable {
    boolean isActive();

    boolean isEnded();

    void queueSource(Source source, SourceConfig sourceConfig, long startPosition);

    void stop();

    default long getPollInterval() {
        return SessionTiming.Companion.getDefaultValue();
    }

    default void reset() {
        stop();
    }
}
