/*
 * A subscriber that also accepts errors sent through a publisher's postError.
 */
package ai.belmetor.library.core.eventbus.eventpublisher;

public interface ErrorHandlingSubscriber<T> extends Subscriber<T> {
    void onError(Throwable th);
}
