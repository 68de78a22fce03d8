/*
 * TimedNode that carries a Session2 value along with hit and miss counters.
 */
package unnamed;

import kotlin.Unit;

public final class ExpiringValue extends TimedNode {

    public Session2 value;
    public int hits;
    public int misses;

    @Override
    public void copyFrom(TimedNode other) {
        // All three fields are copied under the lock from Locks.getLock(), so a reader holding
        // that lock sees them change together.
        synchronized (Locks.getLock()) {
            value = ((ExpiringValue) other).value;
            hits = ((ExpiringValue) other).hits;
            misses = ((ExpiringValue) other).misses;
            Unit unit = Unit.INSTANCE;
        }
    }

    @Override
    public TimedNode copyAt(long when) {
        // The copy for a new time keeps the value, but its hits and misses start at zero.
        return new ExpiringValue(when, value);
    }


    public ExpiringValue(long when, Session2 value) {
        super(when);
        this.value = value;
    }

    public final Session2 getValue() {
        return this.value;
    }

    public final int getHits() {
        return this.hits;
    }

    public final int getMisses() {
        return this.misses;
    }

    public final void setValue(Session2 value) {
        this.value = value;
    }

    public final void setHits(int hits) {
        this.hits = hits;
    }

    public final void setMisses(int misses) {
        this.misses = misses;
    }


}
