/*
 * Handle from a subscription; EventBusEventPublisher's dispose removes that subscriber.
 */
package ai.belmetor.library.core.eventbus.eventpublisher;

public interface IBGDisposable {
    void dispose();
}
