/*
 * Contract for dispatching an object, creating subscriptions and detaching subscribers.
 */
package unnamed;

public interface EventDispatcher {
  void dispatch(Object obj);

  Subscription createSubscription(Subscriber subscriber, Object obj);

  void detach(Subscriber subscriber);
}
