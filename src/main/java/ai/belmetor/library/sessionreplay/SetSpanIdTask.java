package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;
import ai.belmetor.library.util.threading.OrderedExecutorService;

import unnamed.yt6;
import kotlin.ResultKt;
import kotlin.Unit;

/**
 * Stores the span id on the provider from inside an executor task, so the write is queued with the
 * directory lookups on the same key.
 */
public final class SetSpanIdTask implements Runnable {
    final String errorMessage;
    final String spanId;
    final OrderedExecutorService service;
    final String tag;
    final SessionReplayDirectoryProvider provider;

    public SetSpanIdTask(OrderedExecutorService orderedExecutorService, String str, String str2, SessionReplayDirectoryProvider sessionReplayDirectoryProvider, String str3) {
        this.service = orderedExecutorService;
        this.tag = str;
        this.errorMessage = str2;
        this.provider = sessionReplayDirectoryProvider;
        this.spanId = str3;
    }

    @Override
    public final void run() {
        Object objBox;
        String str = this.tag;
        String str2 = this.errorMessage;
        Object objFailure = null;
        // Any exception is caught here, then reported with errorMessage and logged under tag. It
        // is never rethrown, so setCurrentSpanId callers see no failure.
        try {
            yt6.a companion = yt6.b;
            SessionReplayDirectoryProvider.assignCurrentSpanId(this.provider, this.spanId);
            objBox = yt6.b(Unit.INSTANCE);
        } catch (Throwable th) {
            yt6.a companion2 = yt6.b;
            objBox = yt6.b(ResultKt.createFailure(th));
        }
        Throwable throwableExceptionOrNull = yt6.d(objBox);
        if (throwableExceptionOrNull != null) {
            String strConstructErrorMessage = GenericExtKt.constructErrorMessage(str2, throwableExceptionOrNull);
            InstabugCore.reportError(throwableExceptionOrNull, strConstructErrorMessage);
            BelmetorSDKLogger.e(str, strConstructErrorMessage, throwableExceptionOrNull);
        }
        if (!yt6.f(objBox)) {
            objFailure = objBox;
        }
    }
}
