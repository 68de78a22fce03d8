/*
 * Holds the current Session3 in an AtomicReference, so threads see each other's setCurrent;
 * current returns null until set.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class SessionStore3 implements SessionHolder {
    public final AtomicReference<Session3> currentRef = new AtomicReference<>(null);

    public final void setCurrent(Session3 session) {
        this.currentRef.set(session);
    }

    @Override
    public Session3 current() {
        return this.currentRef.get();
    }
}
