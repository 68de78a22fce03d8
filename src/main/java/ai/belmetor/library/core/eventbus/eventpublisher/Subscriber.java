/*
 * Receives each event posted to a publisher it has subscribed to.
 */
package ai.belmetor.library.core.eventbus.eventpublisher;

public interface Subscriber<T> {
    void onNewEvent(T t);
}
