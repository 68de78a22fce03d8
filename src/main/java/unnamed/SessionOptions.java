/*
 * Holds the options of one session: an id, a required clock source, the dismissible and enabled
 * flags, and a depth. The mask constructor swaps chosen arguments for defaults. The copy
 * constructor and withDismissible derive options one level deeper.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class SessionOptions {
    public final ClockSource2 source;
    public final int id;
    public final boolean dismissible;
    public final boolean enabled;
    public final int depth;

    // Bits of mask pick the defaults: 4 for dismissible, 8 for enabled, 16 for depth.
    public SessionOptions(int id, ClockSource2 source, boolean dismissible, boolean enabled, int depth, int mask, DefaultConstructorMarker marker) {
        // Mask 12 (4 and 8) gives dismissible false and enabled true and keeps the caller's depth;
        // bits 1 and 2 change nothing.
        this(id, source, (mask & 4) != 0 ? false : dismissible, (mask & 8) != 0 ? true : enabled, (mask & 16) != 0 ? 0 : depth);
    }

    public SessionOptions(int id, ClockSource2 clock, boolean dismissible, boolean enabled, int depth) {
        // A null clock is rejected with a NullPointerException naming "source".
        if (clock == null) throw new NullPointerException("source");
        this.id = id;
        source = clock;
        this.dismissible = dismissible;
        this.enabled = enabled;
        this.depth = depth;
    }

    public final int getId() {
        return id;
    }

    public final ClockSource2 getSource() {
        return source;
    }

    public boolean isDismissible() {
        return this.dismissible;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final int getDepth() {
        return depth;
    }

    public SessionOptions(SessionOptions sessionOptions, Boolean dismissible) {
        // Id, source and enabled are kept and depth goes up by one; a null dismissible keeps the
        // old value, so options at depth 2 give depth 3.
        this(sessionOptions.id, sessionOptions.source, dismissible != null ? dismissible.booleanValue() : sessionOptions.dismissible, sessionOptions.enabled, sessionOptions.depth + 1);
    }

    public SessionOptions withDismissible(Boolean dismissible) {
        // Depth grows on every call, even when dismissible stays the same.
        return new SessionOptions(this, dismissible);
    }
}
