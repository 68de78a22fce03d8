/*
 * Contract to post events or errors and to subscribe, returning a removal handle.
 */
package ai.belmetor.library.core.eventbus.eventpublisher;

public interface EventPublisher<T> {
    void post(T t);

    void postError(Throwable th);

    IBGDisposable subscribe(Subscriber<T> subscriber);
}
