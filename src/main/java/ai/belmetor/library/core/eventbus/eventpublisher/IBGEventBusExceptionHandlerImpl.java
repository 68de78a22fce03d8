/*
 * A singleton handler that runs an action directly and reports any Exception it throws as a
 * non-fatal diagnostic instead of propagating it.
 */
package ai.belmetor.library.core.eventbus.eventpublisher;

import ai.belmetor.library.diagnostics.IBGDiagnostics;

import kotlin.jvm.functions.Function0;

public final class IBGEventBusExceptionHandlerImpl implements IBGEventBusExceptionHandler {
    public static final IBGEventBusExceptionHandlerImpl INSTANCE = new IBGEventBusExceptionHandlerImpl();

    private IBGEventBusExceptionHandlerImpl() {
    }

    @Override
    public void runDefensive(Function0 producer) {
        producer.getClass();
        try {
            producer.invoke();
        } catch (Exception e) {
            String message = e.getMessage();
            IBGDiagnostics.reportNonFatalAndLog(e, message == null ? "" : message, "BELMETOR-Core");
        }
    }
}
