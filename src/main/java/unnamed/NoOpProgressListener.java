/*
 * A ProgressTracker that ignores attach and stop, forwards start, startAt, pauseAt and stopAt to
 * the interface's Defaults helpers with itself as the tracker, and always reports itself active.
 */
package unnamed;

public final class NoOpProgressListener implements ProgressTracker {
    @Override
    public void attach(ProgressTracker listener) {
    }

    @Override
    public void start() {
        ProgressTracker.Defaults.start(this);
    }

    @Override
    public void startAt(long playbackPosition) {
        ProgressTracker.Defaults.startAt(this, playbackPosition);
    }

    @Override
    public void pauseAt(long playbackPosition) {
        ProgressTracker.Defaults.pauseAt(this, playbackPosition);
    }

    @Override
    public void stopAt(long playbackPosition) {
        ProgressTracker.Defaults.stopAt(this, playbackPosition);
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void stop() {
    }
}
