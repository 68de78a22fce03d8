/*
 * Drops whole network logs by client id. A log with id 3 or 6 becomes null, and any other log is
 * returned unchanged. An exception while reading the id is reported through
 * InstabugCore.reportError and logged, and it also yields null. Callers must therefore treat null
 * as "discard this log".
 */
package ai.belmetor.library.networkinterception.sanitization;

import ai.belmetor.library.core.InstabugCore;
import kotlin.Result;
import ai.belmetor.library.networkinterception.model.NetworkLogModel;
import ai.belmetor.library.sanitize.Sanitizer;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;

import kotlin.ResultKt;

public final class ExcludedClientSanitizer implements Sanitizer<NetworkLogModel> {
    @Override // ai.belmetor.library.sanitize.Sanitizer
    public NetworkLogModel sanitize(NetworkLogModel networkLogModel) {
        Object result;
        try {
            // Logs of clients 3 and 6 are dropped.
            result = networkLogModel.getClientId() == 3 || networkLogModel.getClientId() == 6 ? null : networkLogModel;
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (error != null) {
            String errorMessage = GenericExtKt.constructErrorMessage(null, error);
            InstabugCore.reportError(error, errorMessage);
            BelmetorSDKLogger.e("BELMETOR-Core", errorMessage, error);
        }
        // Both the excluded-client case and a caught failure return null.
        return (NetworkLogModel) (!(result instanceof Result.Failure) ? result : null);
    }
}
