/*
 * Subscribes a listener under a key on an event bus and returns a handle whose destroy
 * unsubscribes that same key and listener.
 */
package unnamed;

public abstract class ListenerRegistration2 {
  public interface Registration {
    void destroy();
  }
  public static Registration register(EventBus2 eventBus, String inKey, EventBus2.Listener inListener) {
    eventBus.subscribe(inKey, inListener);
    return new Registration() {
      @Override
      public void destroy() {
          eventBus.unsubscribe(inKey, inListener);
      }
    };
  }
}
