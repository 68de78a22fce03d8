package ai.belmetor.library.core.eventbus;

/** Follows the current activity's life-cycle steps while subscribed. */
public interface ActivityLifecycleSubscriber {
    void subscribe();

    void unsubscribe();
}
