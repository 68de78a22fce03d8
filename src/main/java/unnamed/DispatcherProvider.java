/*
 * getDispatcher returns the shared DefaultTaskDispatcher.INSTANCE on every call.
 */
package unnamed;

public abstract class DispatcherProvider {
    public static final TaskDispatcher getDispatcher() {
        return DefaultTaskDispatcher.INSTANCE;
    }
}
