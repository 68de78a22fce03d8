package unnamed;

/**
 * Register/unregister pair for Subscriber callbacks.
 */
public interface Listener {
    void addListener(Subscriber listener);

    void removeListener(Subscriber listener);
}
