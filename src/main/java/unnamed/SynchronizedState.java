/*
 * Holds a BoundedPool and resets it under this object's monitor, so concurrent resets run one at a
 * time.
 */
package unnamed;

import kotlin.Unit;

public final class SynchronizedState {
    public final BoundedPool state = new BoundedPool(0, 1, null);

    public final void resetState() {
        synchronized (this) {
            this.state.reset();
            Unit unit = Unit.INSTANCE;
        }
    }
}
