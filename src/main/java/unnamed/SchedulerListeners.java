/*
 * Pairs a scheduled executor with a set of listeners that callers add and remove. The set is a
 * LinkedHashSet, which keeps insertion order. The executor is only stored here, and Listener
 * declares no methods.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SchedulerListeners {

    public final ScheduledExecutorService scheduler;
    public final Set listeners;
    public static final Companion Companion = new Companion(null);

    public interface Listener {
    }

    public SchedulerListeners(ScheduledExecutorService scheduledExecutorService) {
        this.scheduler = scheduledExecutorService;
        this.listeners = new LinkedHashSet();
    }

    public final void addListener(Listener listener) {
        // Adding a listener that is already present leaves the set unchanged, and removing one
        // that is absent does nothing.
        this.listeners.add(listener);
    }

    public final void removeListener(Listener listener) {
        this.listeners.remove(listener);
    }

    public static final class Companion {

        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
