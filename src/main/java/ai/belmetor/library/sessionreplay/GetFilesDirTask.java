package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;
import ai.belmetor.library.util.threading.OrderedExecutorService;

import java.util.concurrent.Callable;

import unnamed.Result3;
import kotlin.ResultKt;

/**
 * Callable behind getFilesDirectory that resolves the session-replay directory on the executor.
 */
public final class GetFilesDirTask implements Callable {
    final String errorMessage;
    final OrderedExecutorService service;
    final String tag;
    final SessionReplayDirectoryProvider provider;

    public GetFilesDirTask(OrderedExecutorService orderedExecutorService, String str, String str2, SessionReplayDirectoryProvider sessionReplayDirectoryProvider) {
        this.service = orderedExecutorService;
        this.tag = str;
        this.errorMessage = str2;
        this.provider = sessionReplayDirectoryProvider;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        Object objBox;
        String str = this.tag;
        String str2 = this.errorMessage;
        Object objFailure = null;
        // Exceptions never leave call(); they are reported with errorMessage and logged under tag.
        try {
            Result3.Companion companion = Result3.COMPANION;
            SessionReplayDirectoryProvider sessionReplayDirectoryProvider = this.provider;
            objBox = Result3.of(SessionReplayDirectoryProvider.getSessionReplayDir(sessionReplayDirectoryProvider));
        } catch (Throwable th) {
            Result3.Companion companion2 = Result3.COMPANION;
            objBox = Result3.of(ResultKt.createFailure(th));
        }
        Throwable throwableExceptionOrNull = Result3.exceptionOrNull(objBox);
        if (throwableExceptionOrNull != null) {
            String strConstructErrorMessage = GenericExtKt.constructErrorMessage(str2, throwableExceptionOrNull);
            InstabugCore.reportError(throwableExceptionOrNull, strConstructErrorMessage);
            BelmetorSDKLogger.e(str, strConstructErrorMessage, throwableExceptionOrNull);
        }
        // When Result3.isFailure holds, the result is replaced by objFailure, which is always null here, so
        // getFilesDirectory receives null.
        if (Result3.isFailure(objBox)) {
            objBox = objFailure;
        }
        return objBox;
    }
}
