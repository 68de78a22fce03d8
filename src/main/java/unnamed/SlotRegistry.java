/*
 * Keeps 11 write-once slots and passes them to a Resolver. Every slot starts as the same shared
 * Placeholder instance. setSlot fills a slot only while it still holds a placeholder and silently
 * ignores out-of-range or already-set indexes. resolve returns null when there is no resolver, or
 * when the result is null or not valid.
 */
package unnamed;

import java.util.Arrays;

public class SlotRegistry implements Config {
    public final ClockSource2[] slots = new ClockSource2[11];

    public final Resolver resolver;

    public final ErrorLogger2 fallback;

    @Override
    public void setSlot(int n, ClockSource2 clockSource2) {
        if (isValidIndex(n)) {
            this.slots[n] = clockSource2;
        }
    }

    @Override
    public boolean isPlaceholder(int n) {
        // There is no bounds check here, unlike isValidIndex, so an index outside 0 to 10 throws
        // ArrayIndexOutOfBoundsException.
        return this.slots[n] instanceof Placeholder;
    }

    public SlotRegistry(Resolver resolver2, ErrorLogger2 errorLogger2) {
        this.resolver = resolver2;
        this.fallback = errorLogger2;
        Arrays.fill(this.slots, new Placeholder());
    }

    @Override
    public Resolved resolve() {
        if (this.resolver == null) {
            return null;
        }
        Resolved resolved = this.resolver.resolve(this.slots);
        if (resolved == null || !resolved.isValid()) {
            return null;
        }
        return resolved;
    }

    // a slot may only be set while it still holds a placeholder
    public final boolean isValidIndex(int n) {
        return n >= 0 && n < this.slots.length && isPlaceholder(n);
    }
}
