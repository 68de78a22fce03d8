/*
 * Holds the current session state as one of two cases: WithSession wraps a non-null Session, while
 * None is a single shared instance for no session. The base constructor takes no data.
 */
package ai.belmetor.library.model.v3Session;

import androidx.annotation.NonNull;

import ai.belmetor.library.model.common.Session;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class V3SessionState {

    public static final class WithSession extends V3SessionState {

        @NonNull
        private final Session session;

        /**
         * Accepts any Session implementation, IBGSession among them, and stores it as given.
         */
        public WithSession(@NonNull Session session) {
            super(null);
            this.session = session;
        }

        @NonNull
        public final Session getSession() {
            return this.session;
        }

    }

    public static final class None extends V3SessionState {

        /**
         * Single instance with a private constructor, so None can be compared by identity.
         */
        public static final None INSTANCE = new None();

        private None() {
            super(null);
        }

    }

    private V3SessionState() {
    }

    // $FF: synthetic method
    public V3SessionState(DefaultConstructorMarker $constructor_marker) {
        this();
    }
}
