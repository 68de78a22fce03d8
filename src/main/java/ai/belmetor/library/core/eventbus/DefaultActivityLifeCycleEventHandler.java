package ai.belmetor.library.core.eventbus;

/** Reacts to the current activity's life-cycle steps; each step does nothing unless overridden. */
public interface DefaultActivityLifeCycleEventHandler {
    default void handleActivityCreated() {
    }

    default void handleActivityStarted() {
    }

    default void handleActivityResumed() {
    }

    default void handleActivityPaused() {
    }

    default void handleActivityStopped() {
    }

    default void handleActivityDestroyed() {
    }
}
