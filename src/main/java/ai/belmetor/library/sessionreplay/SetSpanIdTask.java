/*
 * Runnable that stores a span ID as the provider's current span, reporting and logging any
 * throwable instead of rethrowing it. setCurrentSpanId queues it on the provider's executor
 * without waiting.
 */
package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.core.InstabugCore;
import kotlin.Result;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;
import ai.belmetor.library.util.threading.OrderedExecutorService;

import kotlin.ResultKt;
import kotlin.Unit;

public final class SetSpanIdTask implements Runnable {
    final String errorMessage;
    final String spanId;
    final OrderedExecutorService service;
    final String tag;
    final SessionReplayDirectoryProvider provider;

    public SetSpanIdTask(OrderedExecutorService orderedExecutorService, String tag, String errorMessage, SessionReplayDirectoryProvider sessionReplayDirectoryProvider, String spanId) {
        this.service = orderedExecutorService;
        this.tag = tag;
        this.errorMessage = errorMessage;
        this.provider = sessionReplayDirectoryProvider;
        // spanId may be null. assignCurrentSpanId then clears the current span, so old-span
        // listings include every entry.
        this.spanId = spanId;
    }

    @Override
    public final void run() {
        Object result;
        String tag = this.tag;
        String errorMessage = this.errorMessage;
        Object valueOrNull = null;
        try {
            Result.Companion companion = Result.Companion;
            // Because run returns nothing, no result reaches the submitter. A failure here leaves
            // the previous span ID in place and is visible only through the report and log below.
            SessionReplayDirectoryProvider.assignCurrentSpanId(this.provider, this.spanId);
            result = Unit.INSTANCE;
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            result = ResultKt.createFailure(th);
        }
        Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (error != null) {
            String fullMessage = GenericExtKt.constructErrorMessage(errorMessage, error);
            InstabugCore.reportError(error, fullMessage);
            BelmetorSDKLogger.e(tag, fullMessage, error);
        }
        if (!(result instanceof Result.Failure)) {
            valueOrNull = result;
        }
    }
}
