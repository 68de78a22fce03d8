/*
 * Contract for a store of one request log per OkHttp Call: startLog opens or joins the log, getLog
 * and getInjectableHeaders read it, and endLog closes it with an optional error.
 * NetworkLogRepositoryDefaults supplies the default-argument form of endLog.
 */
package ai.belmetor.library.apm_network_log_repository;

import java.util.List;

import okhttp3.Call;

import ai.belmetor.library.apmokhttplogger.model.HttpRequestData;

import unnamed.Diagnostics;

public interface NetworkLogRepository {

    HttpRequestData startLog(final Call call);

    HttpRequestData getLog(final Call call);

    List getInjectableHeaders(Call call, String headerName);

    void endLog(final Call call, final Exception error);

    abstract class NetworkLogRepositoryDefaults {
        // Bit 2 of the mask marks the error argument as omitted.
        public static void end(NetworkLogRepository networkLogRepository, Call call, Exception error, int mask, Object marker) {
            // A non-null marker is reported through Diagnostics.unsupported and endLog is skipped;
            // with a null marker, a mask of 2 ends the log with a null error.
            if (marker != null) {
                Diagnostics.unsupported("Super calls with default arguments not supported in this target, function: end");
            } else {
                if ((mask & 2) != 0) {
                    error = (Exception) null;
                }

                networkLogRepository.endLog(call, error);
            }
        }
    }
}
