package ai.belmetor.library.eventregistry;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;
import ai.belmetor.library.util.threading.OrderedExecutorService;

import unnamed.LayoutCallback;
import unnamed.Result3;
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
           Result3.Companion companion = Result3.COMPANION;
           for (LayoutCallback listener : OrderedEventRegistry.getListeners(registry)) {
               // a failing listener does not stop the others from being notified
               try {
                   Result3.Companion companionInner = Result3.COMPANION;
                   listener.accept(event);
                   Result3.of(Unit.INSTANCE);
               } catch (Throwable throwable) {
                   Result3.Companion companionInner = Result3.COMPANION;
                   Result3.of(ResultKt.createFailure(throwable));
               }
           }
           result = Result3.of(OrderedEventRegistry.getListeners(this.registry));
       } catch (Throwable throwable) {
           Result3.Companion companion = Result3.COMPANION;
           result = Result3.of(ResultKt.createFailure(throwable));
       }
       Throwable exception = Result3.exceptionOrNull(result);
       if (exception != null) {
           errorMessage = GenericExtKt.constructErrorMessage(errorMessage, exception);

           InstabugCore.reportError(exception, errorMessage);

           BelmetorSDKLogger.e(tag, errorMessage, exception);
       }
       Result3.throwOnFailure(result);
    }
}
