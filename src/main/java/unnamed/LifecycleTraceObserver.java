/*
 * Bridges an androidx Lifecycle to a set of local Lifecycle observers. The constructor subscribes
 * to the androidx lifecycle, and ON_START, ON_STOP and ON_DESTROY events are passed on to every
 * registered observer. A newly added observer is told the current state at once. On destroy, the
 * bridge removes itself from the owner's lifecycle after notifying observers.
 */
package unnamed;

import androidx.lifecycle.OnLifecycleEvent;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class LifecycleTraceObserver implements LifecycleListener2, LifecycleAware {
    public final androidx.lifecycle.Lifecycle lifecycle;
    /**
     * A HashSet, so adding the same observer twice keeps one entry, though addObserver still
     * replays the state again.
     */
    public final Set observers = new HashSet();

    public LifecycleTraceObserver(androidx.lifecycle.Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
        lifecycle.addObserver(this);
    }

    // Adds the observer and immediately replays the current lifecycle state to it.
    @Override
    public void addObserver(Lifecycle observer) {
        this.observers.add(observer);
        if (this.lifecycle.getCurrentState() == androidx.lifecycle.Lifecycle.State.DESTROYED) {
            observer.onDestroy();
        } else if (this.lifecycle.getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) {
            observer.onStart();
        } else {
            // Reached for states below STARTED that are not DESTROYED, such as INITIALIZED or
            // CREATED.
            observer.onStop();
        }
    }

    @Override
    public void removeObserver(Lifecycle observer) {
        this.observers.remove(observer);
    }

    @OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_DESTROY)
    public void onDestroy(LifecycleOwner owner) {
        // Iterates the result of CollectionUtils.snapshot instead of the live observer set.
        Iterator it = CollectionUtils.snapshot(this.observers).iterator();
        while (it.hasNext()) {
            ((Lifecycle) it.next()).onDestroy();
        }
        owner.getLifecycle().removeObserver(this);
    }

    @OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_START)
    public void onStart(LifecycleOwner owner) {
        Iterator it = CollectionUtils.snapshot(this.observers).iterator();
        while (it.hasNext()) {
            ((Lifecycle) it.next()).onStart();
        }
    }

    @OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_STOP)
    public void onStop(LifecycleOwner owner) {
        Iterator it = CollectionUtils.snapshot(this.observers).iterator();
        while (it.hasNext()) {
            ((Lifecycle) it.next()).onStop();
        }
    }
}
