/*
 * Creates a fresh ThreadLocal whose value is null on each thread until set.
 */
package unnamed;

public abstract class ThreadLocals {
    public static final ThreadLocal createThreadLocal(StateMarker stateMarker) {
        return new ThreadLocal();
    }
}
