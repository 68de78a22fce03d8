/*
 * Process-wide registry of Observer listeners, kept in a static synchronized HashSet and changed
 * through the Companion. Set semantics make a duplicate add do nothing.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ObserverRegistry {

    public static final Companion Companion = new Companion(null);
    /**
     * Single calls are synchronized on the set, but code iterating it must hold the set's own
     * lock, as Collections.synchronizedSet requires.
     */
    public static final Set<Observer> listeners = Collections.synchronizedSet(new HashSet<>());
    public static final ErrorLogger2 scope = ServiceLocator.getInternalLogger();

    public static final Set<Observer> getListeners() {
        return listeners;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Set<Observer> getListeners() {
            return ObserverRegistry.getListeners();
        }

        public final void addListener(Observer listener) {
            getListeners().add(listener);
        }

        public final void removeListener(Observer listener) {
            getListeners().remove(listener);
        }

    }
}
