/*
 * Fans out activity lifecycle callbacks to every registered listener, each of which is itself a
 * BaseMarker, so the dispatcher can be registered anywhere a single listener is expected.
 * Listeners live in a synchronized set backed by a WeakHashMap, so a listener that is no longer
 * strongly reachable elsewhere can disappear without a removeListener call. Each dispatch method
 * holds the set's lock for the whole loop and passes its arguments through unchanged. Iteration
 * order is not defined, and listeners run while the lock is held.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;
import kotlin.Unit;

public final class ActivityCallbackDispatcher implements BaseMarker {
    /**
     * Weakly keyed and synchronized; its own monitor is the lock used by both the wrapper methods
     * and the dispatch loops.
     */
    public final Set listeners;

    public ActivityCallbackDispatcher() {
        // The synchronized wrapper makes add and remove atomic, but its iterators are not;
        // iteration must lock the wrapper itself, as every dispatch method does.
        Set set = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap()));
        set.getClass();
        this.listeners = set;
    }

    /**
     * Returns false if an equal listener is already registered, so registering twice does not
     * cause duplicate callbacks.
     */
    public final boolean addListener(BaseMarker listener) {
        return this.listeners.add(listener);
    }

    @Override
    public void onActivityPreCreated(Activity activity, ClockSource2 clockSource) {
        // Locking here blocks add or remove from other threads for the whole loop. A listener that
        // adds or removes on this same thread mid-loop re-enters the lock and changes the set
        // under its fail-fast iterator.
        synchronized (this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                Object element = iterator.next();
                ((BaseMarker)element).onActivityPreCreated(activity, clockSource);
            }

            Unit _unit = Unit.INSTANCE;
        }
    }

    @Override
    public void onActivityPostCreated(Activity activity, ClockSource2 clockSource) {
        synchronized (this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                Object element = iterator.next();
                ((BaseMarker)element).onActivityPostCreated(activity, clockSource);
            }

            Unit _unit = Unit.INSTANCE;
        }
    }

    @Override
    public void onActivityPreStarted(Activity activity, ClockSource2 clockSource) {
        synchronized (this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                Object element = iterator.next();
                ((BaseMarker)element).onActivityPreStarted(activity, clockSource);
            }

            Unit _unit = Unit.INSTANCE;
        }
    }

    @Override
    public void onActivityPostStarted(Activity activity, ClockSource2 clockSource) {
        synchronized (this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                Object element = iterator.next();
                ((BaseMarker)element).onActivityPostStarted(activity, clockSource);
            }

            Unit _unit = Unit.INSTANCE;
        }
    }

    @Override
    public void onActivityPreResumed(Activity activity, ClockSource2 clockSource) {
        synchronized (this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                Object element = iterator.next();
                ((BaseMarker)element).onActivityPreResumed(activity, clockSource);
            }

            Unit _unit = Unit.INSTANCE;
        }
    }

    @Override
    public void onActivityPostResumed(Activity activity, ClockSource2 clockSource) {
        synchronized (this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                Object element = iterator.next();
                ((BaseMarker)element).onActivityPostResumed(activity, clockSource);
            }

            Unit _unit = Unit.INSTANCE;
        }
    }

    /**
     * Unlike the other pre and post hooks, this one also forwards a timestamp.
     */
    @Override
    public void onActivityPrePaused(Activity activity, ClockSource2 clockSource, long timeStamp) {
        synchronized (this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                Object element = iterator.next();
                ((BaseMarker)element).onActivityPrePaused(activity, clockSource, timeStamp);
            }

            Unit _unit = Unit.INSTANCE;
        }
    }

    /**
     * Forwards the outState bundle along with the clock source.
     */
    @Override
    public void onActivityPostPaused(Activity activity, Bundle outState, ClockSource2 clockSource) {
        synchronized (this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                Object element = iterator.next();
                ((BaseMarker)element).onActivityPostPaused(activity, outState, clockSource);
            }

            Unit _unit = Unit.INSTANCE;
        }
    }

    @Override
    public void onActivityPreSaveState(final Activity activity, Bundle outState, final ClockSource2 clockSource, final long timeStamp) {
        synchronized (this.listeners) {
            // The enhanced for loop still uses the set's iterator, so it needs the lock taken just
            // above.
            Set listenerSet = this.listeners;

            for (Object element : listenerSet) {
                ((BaseMarker)element).onActivityPreSaveState(activity, outState, clockSource, timeStamp);
            }

            Unit _unit = Unit.INSTANCE;
        }
    }

    @Override
    public void onActivityPostSaveState(final Activity activity, Bundle outState, final ClockSource2 clockSource, final long timeStamp) {
        synchronized (this.listeners) {
            Set listenerSet = this.listeners;

            for (Object element : listenerSet) {
                ((BaseMarker)element).onActivityPostSaveState(activity, outState, clockSource, timeStamp);
            }

            Unit _unit = Unit.INSTANCE;
        }
    }

    @Override
    public void onActivityMultiWindowModeChanged(Activity activity, boolean inMultiWindowMode) {
        synchronized (this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                Object element = iterator.next();
                ((BaseMarker)element).onActivityMultiWindowModeChanged(activity, inMultiWindowMode);
            }

            Unit _unit = Unit.INSTANCE;
        }
    }

    /**
     * Returns false if the listener was not registered or its weak entry has already been cleared.
     */
    public final boolean removeListener(BaseMarker listener) {
        return this.listeners.remove(listener);
    }

    /**
     * Takes only the activity; no clock source is forwarded for this event.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                Object element = iterator.next();
                ((BaseMarker)element).onActivityDestroyed(activity);
            }

            Unit _unit = Unit.INSTANCE;
        }
    }

    /**
     * Forwards only the activity and bundle, with no clock source or timestamp.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        synchronized (this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                Object element = iterator.next();
                ((BaseMarker)element).onActivitySaveInstanceState(activity, outState);
            }

            Unit _unit = Unit.INSTANCE;
        }
    }
}
