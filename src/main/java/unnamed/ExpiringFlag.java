/*
 * A SessionOptions variant that implements Expirable and carries a fixed timeout in milliseconds.
 * withEnabled returns a new instance through the copy constructor, and isActive reports the active
 * field.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ExpiringFlag extends SessionOptions implements Expirable {
    /**
     * Starts false; isActive returns it.
     */
    public boolean active;
    public final long timeoutMillis;

    @Override
    public long getTimeoutMillis() {
        return this.timeoutMillis;
    }

    @Override
    public ExpiringFlag withEnabled( Boolean enabled ) {
        return new ExpiringFlag(this, enabled);
    }

    public ExpiringFlag( long timeoutMillis, ClockSource2 clock, int initialValue ) {
        super(2, clock, true, false, initialValue, 8, (DefaultConstructorMarker) null);
        this.timeoutMillis = timeoutMillis;
    }

    // Default-argument constructor: bit 2 of mask selects an initial value of 0.
    public ExpiringFlag( long timeoutMillis, ClockSource2 clock, int initialValue, int mask, DefaultConstructorMarker marker ) {
        this(timeoutMillis, clock, (mask & 4) != 0 ? 0 : initialValue);
    }

    /**
     * Used by withEnabled: keeps other's timeout and passes enabled on to the superclass copy
     * constructor.
     */
    public ExpiringFlag( ExpiringFlag other, Boolean enabled ) {
        super(other, enabled);
        this.timeoutMillis = other.getTimeoutMillis();
    }

    @Override
    public boolean isActive() {
        return active;
    }
}
