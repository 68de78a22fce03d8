/*
 * Builds a JSON record of a boost, POSTs it with a signed Authorization header and parses the
 * reply into PaymentMetadata; every failure reaches the caller as ApiError.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;


import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Stores a boost's metadata on the metadata server (HMAC-signed like BoostApi's transactions) and
 * returns the stored record.
 */
public class V4VMetadataSaveTask extends ContextTask<PaymentMetadata> {
    public final PlaybackBoostInfo boostInfo;
    public final String unit;

    public V4VMetadataSaveTask(Context context, PlaybackBoostInfo boostInfo, String unit) {
        super("save_v4v_metadata", context);
        this.boostInfo = boostInfo;
        this.unit = unit;
    }

    @Override
    public PaymentMetadata execute() throws ApiError {
        try {
            JSONObject body = new JSONObject();
            body.put("unit", unit);
            body.put("action", boostInfo.isBoostEnabled() ? "stream" : "boost");
            body.put("value_msat_total", boostInfo.getTimestamp());
            body.put("app_name", AndroidUtils.getAppLabel(context));
            body.put("message", boostInfo.getMessage());
            // org.json drops a key whose value is null, so missing podcast or episode data, or a
            // null message, leaves those keys out of the body.
            if (boostInfo.getPodcast() != null) {
                body.put("podcast", boostInfo.getPodcast().getOwner());
                body.put("url", boostInfo.getPodcast().getFeedUrl());
            }
            if (boostInfo.getItem() != null) {
                body.put("episode", boostInfo.getItem().getTitle());
            }
            // The header is computed for POST and the path /boost/, the same method and path this
            // request uses with the default URL.
            Request request = new Request.Builder()
                    .url(AppConfig.getEndpoint("boost_metadata_url", "https://boost.service.example/boost/"))
                    .header("Authorization", BoostApi.createAuthHeader("POST", "/boost/"))
                    .post(RequestBody.create(body.toString(), MediaType.get("application/json")))
                    .build();
            // Firebase Performance wraps the call to record its timing; try-with-resources closes
            // the response.
            try (Response response = FirebasePerfOkHttpClient.execute(HttpUtils.getClient(context).newCall(request))) {
                ResponseBody responseBody = response.body();
                // A non-2xx status or a missing body is reported with the status code.
                if (!response.isSuccessful() || responseBody == null) {
                    throw new ApiError("Saving V4V metadata, server responded with a " + response.code());
                }
                return PaymentMetadata.fromJson(new JSONObject(responseBody.string()));
            }
        } catch (ApiError e) {
            throw e;
        } catch (Exception e) {
            throw new ApiError(e);
        }
    }
}
