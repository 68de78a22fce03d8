/*
 * Static request helpers: one picks the app token a builder will supply, another stamps bug-report
 * requests with the current UTC time.
 */
package ai.belmetor.library.networkv2.request;

import ai.belmetor.library.model.State;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.tokenmapping.TokenMappingServiceLocator;
import ai.belmetor.library.util.InstabugDateFormatter;
import kotlin.jvm.internal.Intrinsics;


public final class RequestExtKt {
    private static final String KEY_DELAY_REPORTED_AT = "connection_delay_reported_at";
    public static final Request.Builder getTokenFromState(Request.Builder builder, State state) {
        final String appToken;
        builder.getClass();
        // Token source order: the state's own token, else the settings token if the state has
        // none, else the token mapping's available token when the state is null.
        if (state != null && state.getAppToken() != null)
            appToken = state.getAppToken();
        else if (state != null && state.getAppToken() == null)
            appToken = SettingsManager.getInstance().getAppToken();
        else
            appToken = TokenMappingServiceLocator.getTokenMappingConfigs().getAvailableAppToken();

        // The token is resolved once, up front, and the provider returns that same value on every
        // call.
        builder.tokenProvider(new AppTokenProvider() {
            @Override
            public String getAppToken() {
                return appToken;
            }
        });
        return builder;
    }

    public static final boolean isReportBugRequest(Request request) {
        request.getClass();
        // Only the exact endpoint "/bugs" matches, and a null endpoint gives false.
        return Intrinsics.areEqual(request.getEndpoint(), "/bugs");
    }

    public static final Request updateDelayedReportedAt(Request request) {
        request.getClass();
        if (isReportBugRequest(request)) {
            // A new request is built rather than changed in place, so callers must use the
            // returned value.
            request = request.builder()
                    .addParameter(
                            new RequestParameter<>(KEY_DELAY_REPORTED_AT, InstabugDateFormatter.getCurrentUTCTimeStampInMiliSeconds())
                    )
                    .build();
            request.getClass();
        }

        return request;
    }

}
