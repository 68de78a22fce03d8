/*
 * Runnable that delivers one event to every listener registered in an OrderedEventRegistry, in
 * list order. Each listener call is isolated: a throwable from one is turned into an error
 * message, reported and logged under the tag, and the loop goes on. A failure outside the
 * per-listener catch is wrapped as a Result failure, reported and logged the same way, then
 * rethrown at the end of run.
 */
package ai.belmetor.library.eventregistry;

import ai.belmetor.library.core.InstabugCore;
import kotlin.Result;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;
import ai.belmetor.library.util.threading.OrderedExecutorService;

import unnamed.LayoutCallback;
import kotlin.ResultKt;
import kotlin.Unit;

public final class NotifyTask implements Runnable {

    final OrderedExecutorService executor;
    final String tag;
    final String errorMessage;
    final OrderedEventRegistry registry;
    final Object event;

    public NotifyTask(OrderedExecutorService executor, String tag, String errorMessage,
                      OrderedEventRegistry registry, Object event) {
        this.executor = executor;
        this.tag = tag;
        this.errorMessage = errorMessage;
        this.registry = registry;
        this.event = event;
    }

    @Override
    public final void run() {
        String tag = this.tag;
        String errorMessage = this.errorMessage;
        Object result;

       try {
           Result.Companion companion = Result.Companion;
           // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added or removed
           // during delivery do not change this pass.
           for (LayoutCallback listener : OrderedEventRegistry.getListeners(registry)) {
               // a failing listener does not stop the others from being notified
               try {
                   Result.Companion companionInner = Result.Companion;
                   listener.accept(event);
               } catch (Throwable throwable) {
                   Result.Companion companionInner = Result.Companion;
                   ResultKt.createFailure(throwable);
                   String listenerError = GenericExtKt.constructErrorMessage(errorMessage, throwable);
                   InstabugCore.reportError(throwable, listenerError);
                   BelmetorSDKLogger.e(tag, listenerError, throwable);
               }
           }
           result = OrderedEventRegistry.getListeners(this.registry);
       } catch (Throwable throwable) {
           Result.Companion companion = Result.Companion;
           result = ResultKt.createFailure(throwable);
       }
       // Only the outer catch stores a Result.Failure. On success the result holds the listener
       // list, so exception stays null.
       Throwable exception = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
       if (exception != null) {
           errorMessage = GenericExtKt.constructErrorMessage(errorMessage, exception);

           InstabugCore.reportError(exception, errorMessage);

           BelmetorSDKLogger.e(tag, errorMessage, exception);
       }
       // Throws only when result holds a failure; a normal pass returns quietly.
       ResultKt.throwOnFailure(result);
    }
}
