package unnamed;

/**
 * A historical change to a pointer.
 *
 * <p>{@code uptimeMillis} is the time of the change in milliseconds, {@code position} the packed
 * {@link Offset2} position of the pointer; {@code eventTime} defaults to the zero {@link Offset2}.
 */
public final class HistoricalChange {
    public final long uptimeMillis;
    public final long position;
    /**
     * Not final because the three-argument constructor overwrites the default set by the
     * two-argument one.
     */
    public long eventTime;

    public HistoricalChange(long uptimeMillis, long position, long eventTime) {
        // Delegates first, so the zero default is set and then replaced by the given eventTime.
        this(uptimeMillis, position);
        this.eventTime = eventTime;
    }

    public HistoricalChange(long uptimeMillis, long position) {
        this.uptimeMillis = uptimeMillis;
        this.position = position;
        this.eventTime = Offset2.Companion.getZero();
    }

    public final long getEventTime() {
        return eventTime;
    }

    public final long getPosition() {
        return position;
    }

    public final long getUptimeMillis() {
        return uptimeMillis;
    }

    @Override
    public String toString() {
        // eventTime is left out; position is formatted by Offset2.toString.
        return "HistoricalChange(uptimeMillis=" + uptimeMillis + ", position=" + Offset2.toString(position) + ")";
    }
}
