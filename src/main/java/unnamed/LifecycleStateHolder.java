/*
 * Tracks a lifecycle state in an AtomicReference and moves it only by compare-and-set, so when
 * callers race, exactly one wins each transition and the others get false. The allowed path is
 * NOT_BUILT to PRE_INIT, then to STARTING (directly or through DISABLED), then RUNNING, STOPPING,
 * and back to DISABLED. isActive counts STARTING as well as RUNNING.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class LifecycleStateHolder {
    public final AtomicReference<LifecycleState> state = new AtomicReference<>(LifecycleState.NOT_BUILT);

    public final boolean isActive() {
        LifecycleState state = this.state.get();
        return state == LifecycleState.RUNNING || state == LifecycleState.STARTING;
    }

    public final boolean tryDisable() {
        return this.state.compareAndSet(LifecycleState.PRE_INIT, LifecycleState.DISABLED);
    }

    public final boolean tryPreInit() {
        return this.state.compareAndSet(LifecycleState.NOT_BUILT, LifecycleState.PRE_INIT);
    }

    public final boolean tryStart() {
        // Tries PRE_INIT first and only then DISABLED; either succeeding returns true.
        return this.state.compareAndSet(LifecycleState.PRE_INIT, LifecycleState.STARTING) || this.state.compareAndSet(LifecycleState.DISABLED, LifecycleState.STARTING);
    }

    public final boolean finishStart() {
        return this.state.compareAndSet(LifecycleState.STARTING, LifecycleState.RUNNING);
    }

    public final boolean tryStop() {
        return this.state.compareAndSet(LifecycleState.RUNNING, LifecycleState.STOPPING);
    }

    public final boolean finishStop() {
        return this.state.compareAndSet(LifecycleState.STOPPING, LifecycleState.DISABLED);
    }

    public final LifecycleState getState() {
        return this.state.get();
    }
}
