package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.core.InstabugCore;
import kotlin.Result;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;
import ai.belmetor.library.util.threading.OrderedExecutorService;

import java.util.concurrent.Callable;

import kotlin.ResultKt;

/**
 * Callable behind getOldSpansDirectories that lists the old span directories on the executor.
 */
public final class GetOldSpansTask implements Callable {
    final String errorMessage;
    final OrderedExecutorService service;
    final String tag;
    final SessionReplayDirectoryProvider provider;

    public GetOldSpansTask(OrderedExecutorService orderedExecutorService, String tag, String errorMessage, SessionReplayDirectoryProvider sessionReplayDirectoryProvider) {
        this.service = orderedExecutorService;
        this.tag = tag;
        this.errorMessage = errorMessage;
        this.provider = sessionReplayDirectoryProvider;
    }

    @Override
    public final Object call() {
        Object objBox;
        String tag = this.tag;
        String errorMessage = this.errorMessage;
        Object objFailure = null;
        // Exceptions never leave call(); they are reported with errorMessage and logged under tag.
        try {
            Result.Companion companion = Result.Companion;
            SessionReplayDirectoryProvider sessionReplayDirectoryProvider = this.provider;
            objBox = SessionReplayDirectoryProvider.getOldSpans(sessionReplayDirectoryProvider);
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            objBox = ResultKt.createFailure(th);
        }
        Throwable throwableExceptionOrNull = objBox instanceof Result.Failure ? ((Result.Failure) objBox).exception : null;
        if (throwableExceptionOrNull != null) {
            String strConstructErrorMessage = GenericExtKt.constructErrorMessage(errorMessage, throwableExceptionOrNull);
            InstabugCore.reportError(throwableExceptionOrNull, strConstructErrorMessage);
            BelmetorSDKLogger.e(tag, strConstructErrorMessage, throwableExceptionOrNull);
        }
        // When Result.isFailure holds, the result is replaced by objFailure, which is always null here; the
        // caller turns that null into mj0.m().
        if (objBox instanceof Result.Failure) {
            objBox = objFailure;
        }
        return objBox;
    }
}
