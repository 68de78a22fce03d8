/*
 * Lets callers register and unregister Subscriber listeners on an implementing object.
 */
package unnamed;

public interface SubscriberListener {
    void addListener(Subscriber listener);

    void removeListener(Subscriber listener);
}
