package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.core.InstabugCore;
import kotlin.Result;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;
import ai.belmetor.library.util.threading.OrderedExecutorService;

import java.util.concurrent.Callable;

import kotlin.ResultKt;

/**
 * Callable behind getCurrentSpanDirectory that resolves the current span directory on the
 * executor.
 */
public final class GetCurrentSpanTask implements Callable {
    final String errorMessage;
    final OrderedExecutorService service;
    final String tag;
    final SessionReplayDirectoryProvider provider;

    public GetCurrentSpanTask(OrderedExecutorService orderedExecutorService, String str, String str2, SessionReplayDirectoryProvider sessionReplayDirectoryProvider) {
        this.service = orderedExecutorService;
        this.tag = str;
        this.errorMessage = str2;
        this.provider = sessionReplayDirectoryProvider;
    }

    @Override
    public final Object call() {
        Object objBox;
        String str = this.tag;
        String str2 = this.errorMessage;
        Object objFailure = null;
        // Exceptions never leave call(); they are reported with errorMessage and logged under tag.
        try {
            Result.Companion companion = Result.Companion;
            SessionReplayDirectoryProvider sessionReplayDirectoryProvider = this.provider;
            objBox = SessionReplayDirectoryProvider.getSpanDirectory(sessionReplayDirectoryProvider);
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            objBox = ResultKt.createFailure(th);
        }
        Throwable throwableExceptionOrNull = objBox instanceof Result.Failure ? ((Result.Failure) objBox).exception : null;
        if (throwableExceptionOrNull != null) {
            String strConstructErrorMessage = GenericExtKt.constructErrorMessage(str2, throwableExceptionOrNull);
            InstabugCore.reportError(throwableExceptionOrNull, strConstructErrorMessage);
            BelmetorSDKLogger.e(str, strConstructErrorMessage, throwableExceptionOrNull);
        }
        // When Result.isFailure holds, the result is replaced by objFailure, which is always null here, so
        // the caller receives null.
        if (objBox instanceof Result.Failure) {
            objBox = objFailure;
        }
        return objBox;
    }
}
