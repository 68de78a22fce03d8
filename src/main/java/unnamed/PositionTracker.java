package unnamed;

/**
 * Tells real playback progress from jumps: an update counts when the position moved forward by no
 * more than the time that passed and stayed within the end (-1 for no known end).
 */
public class PositionTracker {
    private long lastPosition = -1L;

    public boolean update(long position, long end, long maxElapsed) {
        boolean played = lastPosition >= 0L && position > lastPosition
                && position - lastPosition <= maxElapsed && (end < 0L || position <= end);
        lastPosition = position;
        return played;
    }

    public void reset() {
        lastPosition = -1L;
    }

    public void stop() {
        reset();
    }
}
