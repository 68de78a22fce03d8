package ai.belmetor.library.tracking;

/** A step in the current activity's life. */
public enum ActivityLifeCycleEvent {
    CREATED, STARTED, RESUMED, PAUSED, STOPPED, DESTROYED
}
