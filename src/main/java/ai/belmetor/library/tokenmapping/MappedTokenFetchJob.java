/*
 * Fetches a token with a GET to the "/mapped_token" endpoint and stores it in the given
 * configurations when it is new and mapping is enabled. start calls execute, which hands the
 * request and the callbacks built in the constructor to the network manager from
 * TokenMappingServiceLocator. On success, the "token" field of the JSON body goes to
 * onTokenReceived. That method writes a changed token and then notifies TokenMappingChangeHandler.
 * Failures carrying a throwable are only logged.
 */
package ai.belmetor.library.tokenmapping;

import ai.belmetor.library.InstabugNetworkJob;
import ai.belmetor.library.networkv2.RequestResponse;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.util.BelmetorSDKLogger;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;


public final class MappedTokenFetchJob extends InstabugNetworkJob {

    private final TokenMappingConfigurations configurations;
    private final Request.Callbacks<RequestResponse, Throwable> callbacks;

    private final Request buildRequest() {
        return new Request.Builder()
                .endpoint("/mapped_token")
                .method("GET")
                .tokenProvider(new RequestTokenProvider())
                .build();
    }

    public MappedTokenFetchJob(TokenMappingConfigurations configurations) {
        this.configurations = configurations;

        // The callbacks are built once per job; a missing body does nothing, and a "token" that is
        // absent or JSON null reaches onTokenReceived as null.
        this.callbacks = new Request.Callbacks<RequestResponse, Throwable>() {
            @Override
            public void onSucceeded(RequestResponse response) {
                if (response != null && response.getResponseBody() != null) {
                    try {
                        JSONObject content = new JSONObject(String.valueOf(response.getResponseBody()));
                        if (content.isNull("token")) {
                            onTokenReceived(null);
                        } else {
                            String tokenFromResponse = content.optString("token");
                            onTokenReceived(tokenFromResponse);
                        }
                    } catch (Throwable th) {
                        throw sneakyThrow(th);
                    }
                }
            }

            @Override
            public void onFailed(Throwable th) {
                if (th == null) {
                    return;
                }
                BelmetorSDKLogger.e("BELMETOR-Core", "Error while fetching mapped token", th);
            }

            // Rethrows checked exceptions without declaring them
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
                throw (T) throwable;
            }
        };
    }

    private final void execute() {
        TokenMappingServiceLocator.INSTANCE.getNetworkManager().doRequest(
                "CORE",
                1,
                buildRequest(),
                callbacks
        );
    }

    public final void onTokenReceived(String token) {
        // Null, empty or unchanged tokens and a disabled mapping all return early, but a disabled
        // mapping also clears the stored token to "". For example, with mapping enabled and "abc"
        // stored, "abc" does nothing while "xyz" is stored and announced.
        if (token == null || token.length() == 0 || Intrinsics.areEqual(configurations.getMappedAppToken(), token) || !configurations.isTokenMappingEnabled()) {
            if (!configurations.isTokenMappingEnabled()) configurations.setMappedAppToken("");
            return;
        }

        configurations.setMappedAppToken(token);

        // The change is announced only after the new token is persisted, so listeners reading the
        // configurations see it.
        TokenMappingChangeHandler.INSTANCE.onMappedTokenChanged();
    }

    @Override
    public void start() {
        execute();
    }
}
