/*
 * Sends a GET to /first_seen with an app-version header through one shared NetworkManager and
 * reports to the caller's callback. A 200 response becomes a JSONObject success, with a null body
 * giving an empty object. Other status codes, unparsable bodies and network errors become
 * failures. The instance is created lazily on the first getInstance call.
 */
package ai.belmetor.library.firstseen;

import ai.belmetor.library.networkv2.NetworkManager;
import ai.belmetor.library.networkv2.RequestResponse;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.networkv2.request.RequestParameter;
import ai.belmetor.library.util.DeviceStateProvider;
import ai.belmetor.library.util.BelmetorSDKLogger;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstSeenRequester {

    private static FirstSeenRequester instance;

    private final NetworkManager networkManager = new NetworkManager();

    public static FirstSeenRequester getInstance() {
        if (instance == null) {
            instance = new FirstSeenRequester();
        }
        return instance;
    }

    private FirstSeenRequester() {

    }

    /**
     * A version string containing "null (0)" is taken as unknown.
     */
    private boolean isNullAppVersion(String appVersion) {
        return appVersion.contains("null (0)");
    }

    public void requestFirstSeen(Context context, Request.Callbacks listener) {
        // Returns without touching the listener, so in this case neither callback ever runs.
        if (context == null || listener == null) return;

        BelmetorSDKLogger.d("BELMETOR-Core", "fetch first_seen");

        Request.Builder requestBuilder = new Request.Builder()
                .endpoint("/first_seen")
                .method("GET");

        String appVersion = DeviceStateProvider.getAppVersion(context);
        if (isNullAppVersion(appVersion)) {
            // Fails before any network call so the server never sees an unknown version.
            listener.onFailed(new IllegalArgumentException("Failed to retrieve app version"));
            return;
        }

        requestBuilder.addHeader(new RequestParameter<>("app-version", appVersion));

        Request request = requestBuilder.build();

        BelmetorSDKLogger.d("BELMETOR-Core", "First seen request started: " + request);
        // The "CORE" and 1 arguments are passed through unchanged to NetworkManager.
        networkManager.doRequest("CORE", 1, request, new Request.Callbacks<RequestResponse, Throwable>() {
            @Override
            public void onSucceeded(RequestResponse response) {
                if (response == null) {
                    // A null response ends here silently, and the caller's listener gets neither
                    // success nor failure.
                    return;
                }

                BelmetorSDKLogger.d("BELMETOR-Core", "getCurrentAppVersionFirstSeen Succeeded, Response code: " + response.getResponseCode());
                BelmetorSDKLogger.v("BELMETOR-Core", "Response: " + response);

                // Only exactly 200 counts as success; for example 204 or 404 goes to onFailed with
                // the code in its message.
                if (response.getResponseCode() == 200) {
                    try {
                        if (response.getResponseBody() != null) {
                            listener.onSucceeded(new JSONObject((String) response.getResponseBody()));
                        } else {
                            // A missing body is still reported as success, with an empty object,
                            // so the caller must check for its keys.
                            listener.onSucceeded(new JSONObject());
                        }
                    } catch (JSONException e) {
                        BelmetorSDKLogger.e("BELMETOR-Core", "getCurrentAppVersionFirstSeen got JSONException: " + e.getMessage(), e);

                        // A body that is not valid JSON is reported as a failure carrying the
                        // JSONException.
                        listener.onFailed(e);
                    }
                } else {
                    listener.onFailed(new Throwable("getCurrentAppVersionFirstSeen got error with response code:" + response.getResponseCode()));
                }
            }

            @Override
            public void onFailed(Throwable error) {
                BelmetorSDKLogger.e("BELMETOR-Core", "getCurrentAppVersionFirstSeen got error: " + error.getMessage(), error);
                // Transport errors reach the caller unchanged after being logged.
                listener.onFailed(error);
            }
        });
    }
}
