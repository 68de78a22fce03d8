package unnamed;

/**
 * Tells when real playback reaches the end: an update counts when the position moved forward by no
 * more than the time that passed and crossed the end, so a seek past the end does not count; with no
 * known end (-1) nothing counts.
 */
public class PositionTracker {
    private long lastPosition = -1L;

    public boolean update(long position, long end, long maxElapsed) {
        boolean completed = lastPosition >= 0L && end >= 0L && position > lastPosition
                && position - lastPosition <= maxElapsed && lastPosition <= end && position > end;
        lastPosition = position;
        return completed;
    }

    public void reset() {
        lastPosition = -1L;
    }

    public void stop() {
        reset();
    }
}
