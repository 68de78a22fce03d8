package ai.belmetor.library.networkinterception.sanitization;

import ai.belmetor.library.core.InstabugCore;
import kotlin.Result;
import ai.belmetor.library.networkinterception.model.NetworkLogModel;
import ai.belmetor.library.sanitize.Sanitizer;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;

import kotlin.ResultKt;

/**
 * Drops a whole log by returning null, based only on its client id.
 */
public final class ExcludedClientSanitizer implements Sanitizer<NetworkLogModel> {
    @Override // ai.belmetor.library.sanitize.Sanitizer
    public NetworkLogModel sanitize(NetworkLogModel networkLogModel) {
        Object objB;
        try {
            // Logs of clients 3 and 6 are dropped.
            objB = networkLogModel.getClientId() == 3 || networkLogModel.getClientId() == 6 ? null : networkLogModel;
        } catch (Throwable th) {
            objB = ResultKt.createFailure(th);
        }
        // A failure is reported and logged here.
        Throwable thD = objB instanceof Result.Failure ? ((Result.Failure) objB).exception : null;
        if (thD != null) {
            String strConstructErrorMessage = GenericExtKt.constructErrorMessage(null, thD);
            InstabugCore.reportError(thD, strConstructErrorMessage);
            BelmetorSDKLogger.e("BELMETOR-Core", strConstructErrorMessage, thD);
        }
        // A failure also yields null, so an error drops the log just like an excluded client.
        return (NetworkLogModel) (!(objB instanceof Result.Failure) ? objB : null);
    }
}
