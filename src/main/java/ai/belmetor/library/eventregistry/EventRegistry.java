package ai.belmetor.library.eventregistry;

import unnamed.LayoutCallback;

public interface EventRegistry {
    /**
     * Add a listener that will be notified of posted events.
     * Adding the same listener multiple times will not add it more than one time and won't make
     * notifies it multiple times
     *
     * @param listener Listener to be notified about posted events, must not be null
     * @return Whether the listener was successfully added
     */
    boolean addListener(LayoutCallback listener);

    /**
     * Remove a listener from the registered listeners if it was previously added. No changes
     * happen
     * to the current listeners if this was not added before.
     *
     * @param listener Listener instance to remove, must not be null
     * @return Whether the listener was successfully removed
     */
    boolean removeListener(LayoutCallback listener);

    /**
     * Post an event {@code payload} to be sent to the list of registered listeners
     *
     * @param payload the message to be passed to the listeners
     */
    void postEvent(Object payload);
}
