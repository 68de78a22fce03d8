/*
 * Runs a list of NetworkLogInvalidator instances in order as one invalidator. Each one receives
 * the map returned by the previous one, along with the same shared log builder. If any invalidator
 * throws, the error is reported and logged, and the caller gets the map that was first passed in.
 * Changes already made to the shared builder by earlier invalidators stay in place.
 */
package ai.belmetor.library.networkinterception.invalidate;

import androidx.annotation.NonNull;
import kotlin.Result;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.networkinterception.model.NetworkLogModel;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.ResultKt;

public final class NetworkLogInvalidatorChain implements NetworkLogInvalidator {

    @NonNull
    private final List<NetworkLogInvalidator> interceptors;

    public NetworkLogInvalidatorChain(@NonNull List<NetworkLogInvalidator> interceptors) {
        this.interceptors = interceptors;
    }

    @Override
    public Map intercept(Map data, @NonNull NetworkLogModel.Builder logModelBuilder) {
        Object originalValue = data;
        Object result;
        try {
            // Each invalidator receives the output of the previous one.
            Iterator<NetworkLogInvalidator> iterator = interceptors.iterator();
            // Threads the result along the chain. For example, with invalidators A, B and C, C
            // receives B's output, which is built from A's output.
            Map accumulated = data;
            while (iterator.hasNext()) {
                accumulated = iterator.next().intercept(accumulated, logModelBuilder);
            }
            result = accumulated;
        } catch (Throwable throwable) {
            // A throw from any step discards every map produced so far. Only the error is kept,
            // and the method falls back to the input.
            result = ResultKt.createFailure(throwable);
        }
        Throwable exception = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (exception != null) {
            String mssg = GenericExtKt.constructErrorMessage(null, exception);
            InstabugCore.reportError(exception, mssg);
            BelmetorSDKLogger.e("BELMETOR-Core", mssg, exception);
        }
        // On success this returns the last invalidator's map. After a failure it returns the
        // original argument, so if B throws in A, B, C, the caller gets the map A started from.
        return (Map) ((result instanceof Result.Failure ? ((Result.Failure) result).exception : null) == null ? result : originalValue);
    }
}
