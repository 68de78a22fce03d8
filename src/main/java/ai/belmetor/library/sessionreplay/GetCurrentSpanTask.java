/*
 * Callable that resolves the provider's current span directory and turns any thrown error into a
 * report plus a log entry instead of an exception. getCurrentSpanDirectory submits it to the
 * provider's executor and waits on the result.
 */
package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.core.InstabugCore;
import kotlin.Result;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;
import ai.belmetor.library.util.threading.OrderedExecutorService;

import java.util.concurrent.Callable;

import kotlin.ResultKt;

public final class GetCurrentSpanTask implements Callable {
    final String errorMessage;
    final OrderedExecutorService service;
    final String tag;
    final SessionReplayDirectoryProvider provider;

    public GetCurrentSpanTask(OrderedExecutorService orderedExecutorService, String tag, String errorMessage, SessionReplayDirectoryProvider sessionReplayDirectoryProvider) {
        this.service = orderedExecutorService;
        this.tag = tag;
        this.errorMessage = errorMessage;
        this.provider = sessionReplayDirectoryProvider;
    }

    @Override
    public final Object call() {
        Object result;
        String tag = this.tag;
        String errorMessage = this.errorMessage;
        Object valueOrNull = null;
        try {
            Result.Companion companion = Result.Companion;
            SessionReplayDirectoryProvider sessionReplayDirectoryProvider = this.provider;
            // A null here is not an error. getSpanDirectory yields null when no span ID is set or
            // the session-replay folder cannot be derived, so callers see the same null for that
            // case and for a failure.
            result = SessionReplayDirectoryProvider.getSpanDirectory(sessionReplayDirectoryProvider);
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            result = ResultKt.createFailure(th);
        }
        Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (error != null) {
            // The combined message from constructErrorMessage goes both to
            // InstabugCore.reportError and to BelmetorSDKLogger.e under tag.
            String fullMessage = GenericExtKt.constructErrorMessage(errorMessage, error);
            InstabugCore.reportError(error, fullMessage);
            BelmetorSDKLogger.e(tag, fullMessage, error);
        }
        // When Result.isFailure holds, the result is replaced by valueOrNull, which is always null here, so
        // the caller receives null.
        if (result instanceof Result.Failure) {
            result = valueOrNull;
        }
        return result;
    }
}
