/*
 * Declares an abstract coroutine context element with one static Companion key. The marker
 * constructor only delegates to the no-argument one, and the shared instance is built through it
 * with null.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.coroutines.CoroutineContext;

public abstract class CompanionHolder implements CoroutineContext.Element {
    public static final Companion companion = new Companion(null);

    public static final class Companion implements CoroutineContext.Key {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
