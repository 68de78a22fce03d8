/*
 * Keeps in-progress UI traces in a lazily built LimitedLinkedHashmap keyed by trace tag. beginSpan
 * and logEvent return the cached trace or create one through the factory from factoryProvider;
 * logEvent also feeds the payload to traceSink and notifies the observer from listenerProvider.
 * registerListener removes one trace and ends it through checkTrace, unregisterListener ends and
 * clears all, and flush hands all to traceSink.onStart and clears. Failures while ending or
 * stopping are caught and sent to the logger and IBGDiagnostics instead of being thrown.
 */
package unnamed;

import ai.belmetor.library.diagnostics.IBGDiagnostics;
import kotlin.Result;
import ai.belmetor.library.factory.ParameterizedFactory;
import ai.belmetor.library.util.collections.LimitedLinkedHashmap;

import java.util.Iterator;
import java.util.Map;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.text.StringsKt;

public final class UiTraceCache implements TraceRecorder {
    /**
     * Supplies the ParameterizedFactory used by beginTrace; it may supply null.
     */
    public final ConfigSupplier factoryProvider;
    public final ErrorLogger2 logger;
    public final LifecycleListener traceSink;
    /**
     * Supplies the UiTraceObserver, or null when nobody observes; it is asked again on every use.
     */
    public final ConfigSupplier listenerProvider;
    public final Lazy cache;

    public UiTraceCache(
            ConfigSupplier listenerProvider,
            ConfigSupplier factoryProvider,
            ErrorLogger2 logger,
            LifecycleListener traceSink
    ) {
        // getClass throws NullPointerException at once for any null argument.
        listenerProvider.getClass();
        factoryProvider.getClass();
        logger.getClass();
        traceSink.getClass();

        this.listenerProvider = listenerProvider;
        this.factoryProvider = factoryProvider;
        this.logger = logger;
        this.traceSink = traceSink;
        // The map is not built until getCache first runs.
        this.cache = LazyKt.lazy(LimitedCacheFactory.INSTANCE);
    }

    @Override
    public UiTraceModel beginSpan(String traceTag, long start) {
        traceTag.getClass();
        UiTraceModel existingTrace = (UiTraceModel) getCache().get(traceTag);
        if (existingTrace == null) {
            return beginTrace(traceTag, start);
        } else {
            return existingTrace;
        }
    }

    @Override
    public NativeUiTrace registerListener(String traceTag, UiTraceCallback lifecycleCallback) {
        traceTag.getClass();
        lifecycleCallback.getClass();

        NativeUiTrace result = null;
        // The trace leaves the cache before it is ended, so it is gone even when ending fails or
        // reports false.
        UiTraceModel trace = (UiTraceModel) getCache().remove(traceTag);
        if (trace == null) {
            logger.logMessage("uiTraceModel is null, can't update");
        }
        if (trace != null) {
            Object outcome;
            try {
                Result.Companion companion = Result.Companion;
                Boolean checked = checkTrace(trace, lifecycleCallback);
                NativeUiTrace handle = null;
                // Only a TRUE result yields the native trace; FALSE, or null when no observer
                // exists, gives null.
                if (checked != null && (!checked.booleanValue() ? null : checked) != null) {
                    handle = trace.getNativeTrace();
                }
                outcome = handle;
            } catch (Throwable t) {
                Result.Companion companion = Result.Companion;
                outcome = ResultKt.createFailure(t);
            }
            // A caught failure is reported and then turned into a null result.
            Throwable error = outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null;
            if (error != null) {
                reportError(error);
            }
            if (outcome instanceof Result.Failure) {
                outcome = null;
            }
            result = (NativeUiTrace) outcome;
        }
        return result;
    }

    @Override
    public void stopSpan(String traceTag) {
        // Only notifies the observer; the cache is left untouched.
        traceTag.getClass();
        Object outcome;
        try {
            Result.Companion companion = Result.Companion;
            UiTraceObserver sink = (UiTraceObserver) listenerProvider.invoke();
            Unit unit = null;
            if (sink != null) {
                sink.onSpanStopped(traceTag);
                unit = Unit.INSTANCE;
            }
            outcome = unit;
        } catch (Throwable t) {
            Result.Companion companion = Result.Companion;
            outcome = ResultKt.createFailure(t);
        }
        Throwable error = outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null;
        if (error != null) {
            reportError(error);
        }
    }

    @Override
    public void unregisterListener(UiTraceCallback lifecycleCallback) {
        lifecycleCallback.getClass();

        // Each cached trace is ended with the same callback, then the map is cleared; if one
        // throws, the loop stops, clear is skipped and the remaining traces stay cached.
        LimitedLinkedHashmap temp = getCache();
        Object outcome;
        try {
            Result.Companion companion = Result.Companion;
            Iterator entries = temp.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, UiTraceModel> entry = (Map.Entry<String, UiTraceModel>) entries.next();
                checkTrace(entry.getValue(), lifecycleCallback);
            }
            temp.clear();
            outcome = Unit.INSTANCE;
        } catch (Throwable t) {
            Result.Companion companion = Result.Companion;
            outcome = ResultKt.createFailure(t);
        }
        Throwable error = outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null;
        if (error != null) {
            reportError(error);
        }
    }

    @Override
    public void logEvent(String traceTag, UiTraceInfo payload) {
        traceTag.getClass();
        payload.getClass();
        // The payload's start time matters only when no trace for the tag is cached yet.
        UiTraceModel trace = beginSpan(traceTag, payload.getStartTime());
        if (trace != null) {
            traceSink.onEvent(trace, payload);
            UiTraceObserver sink = (UiTraceObserver) listenerProvider.invoke();
            if (sink != null) {
                sink.onTraceUpdated(trace.getNativeTrace());
            }
        }
    }

    @Override
    public void flush() {
        // Each cached trace goes to traceSink.onStart, not through checkTrace, and the observer
        // hears onCleared once after the map is cleared.
        Iterator iterable = getCache().entrySet().iterator();
        while (iterable.hasNext()) {
            Map.Entry<String, UiTraceModel> entry = (Map.Entry<String, UiTraceModel>) iterable.next();
            UiTraceModel trace = entry.getValue();
            traceSink.onStart(trace);
        }
        getCache().clear();
        UiTraceObserver sink = (UiTraceObserver) listenerProvider.invoke();
        if (sink != null) {
            sink.onCleared();
        }
    }

    @Override
    public UiTraceModel beginTrace(String traceTag, long start) {
        traceTag.getClass();
        ParameterizedFactory traceFactory = null;
        ConfigSupplier factorySlot = factoryProvider;
        // No factory is fetched, and so nothing is created, when StringsKt.isBlank is true for the tag.
        if (!StringsKt.isBlank(traceTag)) {
            traceFactory = (ParameterizedFactory) factorySlot.invoke();
        }

        // With no factory, nothing is created or cached and null is returned.
        if (traceFactory == null) {
            return null;
        }
        UiTraceModel trace = (UiTraceModel) traceFactory.create(start);
        if (trace == null) {
            return null;
        }
        // Only a non-null trace is cached, under its tag, replacing any earlier entry for that
        // tag.
        getCache().put(traceTag, trace);
        return trace;
    }

    /**
     * traceSink.onCreate always runs first; the observer's onTraceEnded result is returned, or
     * null when there is no observer.
     */
    public final Boolean checkTrace(UiTraceModel trace, UiTraceCallback callback) {
        traceSink.onCreate(trace, callback);
        UiTraceObserver sink = (UiTraceObserver) listenerProvider.invoke();
        if (sink != null) {
            return sink.onTraceEnded(trace.getNativeTrace());
        }
        return null;
    }

    public final void reportError(Throwable throwable) {
        {
            ErrorLogger2 logger2 = logger;
            String message = throwable.getMessage();
            // A null message becomes an empty string for the logger, while IBGDiagnostics receives
            // the message as is.
            logger2.logError(message == null ? "" : message, throwable);
        }
        {
            IBGDiagnostics.reportNonFatal(throwable, throwable.getMessage());
        }
    }

    public final LimitedLinkedHashmap getCache() {
        return (LimitedLinkedHashmap) cache.getValue();
    }
}
