/*
 * Callbacks for trace creation, trace events and start.
 */
package unnamed;

public interface LifecycleListener {
    void onCreate(TraceOwner owner, SavedTraceState savedState);

    void onEvent(TraceOwner owner, UiTraceInfo event);

    void onStart(TraceOwner owner);
}
