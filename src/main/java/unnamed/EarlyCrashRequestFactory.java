/*
 * Builds a POST request to "/crashes" whose body is the crash JSON object passed in, reached
 * through the generic create entry point. The app token comes from the payload's
 * "application_token" or, failing that, from the settings' early app token. With no token, null is
 * returned and no request is built. Otherwise the payload's "ff" feature-flag entry is rewritten
 * in place according to the configured mode, so the body reflects that mode.
 */
package unnamed;

import ai.belmetor.library.factory.ParameterizedFactory;
import kotlin.Result;
import ai.belmetor.library.featuresflags.HelperMethods;
import ai.belmetor.library.featuresflags.di.FeaturesFlagServiceLocator;
import ai.belmetor.library.featuresflags.mappers.BelmetorFeaturesFlagsMappersKt;
import ai.belmetor.library.networkv2.request.AppTokenProvider;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.settings.SettingsManager;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class EarlyCrashRequestFactory implements ParameterizedFactory {

    public static final class Companion {

        public Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    public static final Companion Companion = new Companion(null);

    public final SettingsManager settingsManager;

    public EarlyCrashRequestFactory(SettingsManager settingsManager) {
        this.settingsManager = settingsManager;
    }

    public final AppTokenProvider createAppTokenProvider(String appToken) {
        return new StaticAppTokenProvider(appToken);
    }

    public Request createRequest(JSONObject jsonObject) {
        AppTokenProvider appTokenProvider = resolveAppToken(jsonObject);
        // Callers must handle a null result; it means neither source supplied a token.
        if (appTokenProvider == null) {
            return null;
        }

        // The object is mutated here, before it becomes the request body.
        applyFeatureFlags(jsonObject);

        return new Request.Builder()
                .endpoint("/crashes")
                .method("POST")
                .tokenProvider(appTokenProvider)
                .setRequestBodyJsonObject(jsonObject)
                .build();
    }

    public final String getStringOrNull(JSONObject jsonObject, String key) {
        Object obj;
        try {
            Result.Companion companion = Result.Companion;
            obj = jsonObject.getString(key);
        } catch (Throwable t) {
            Result.Companion companion2 = Result.Companion;
            obj = ResultKt.createFailure(t);
        }
        // A missing key or any exception from getString leaves a Result failure, which maps to
        // null.
        return (String) ((obj instanceof Result.Failure) ? null : obj);
    }

    @Override
    public Object create(Object input) {
        // Input that is not a JSONObject throws ClassCastException.
        return createRequest((JSONObject) input);
    }

    public final AppTokenProvider resolveAppToken(JSONObject jsonObject) {
        String str = getStringOrNull(jsonObject, "application_token");
        // The payload's own token takes precedence; settings are consulted only when it is absent.
        if (str == null) {
            str = settingsManager.getEarlyAppToken();
        }
        if (str != null) {
            AppTokenProvider appTokenProvider = createAppTokenProvider(str);
            if (appTokenProvider != null) {
                return appTokenProvider;
            }
        }
        Logger2.log("Early crash request factory cannot resolve Belmetor SDK app token");
        return null;
    }

    // Rewrites the "ff" entry according to the configured feature flags mode; failures are swallowed.
    public final void applyFeatureFlags(JSONObject jsonObject) {
        Object obj;
        try {
            Result.Companion companion = Result.Companion;
            int mode = FeaturesFlagServiceLocator.getFeaturesFlagsConfigsProvider().getMode();
            // Mode 0 drops the flags from the payload entirely.
            if (mode == 0) {
                obj = jsonObject.remove("ff");
            } else if (mode == 1) {
                // If "ff" is missing, this throws and the outer catch leaves the payload
                // unchanged.
                JSONArray flags = jsonObject.getJSONArray("ff");
                obj = jsonObject.put("ff", BelmetorFeaturesFlagsMappersKt.featuresFlagsAsJson(flags));
            } else if (mode == 2) {
                JSONArray flags;
                try {
                    flags = jsonObject.getJSONArray("ff");
                } catch (Throwable t) {
                    flags = new JSONArray();
                }
                JSONArray experiments;
                try {
                    experiments = jsonObject.getJSONArray("experiments");
                } catch (Throwable t) {
                    experiments = new JSONArray();
                }
                int length = flags.length();
                for (int i = 0; i < length; i++) {
                    JSONObject flag = flags.getJSONObject(i);
                    experiments.put(HelperMethods.formatFeaturesFlagList(flag));
                }
                jsonObject.put("experiments", experiments);
                obj = jsonObject.remove("ff");
            } else {
                obj = Unit.INSTANCE;
            }
        } catch (Throwable t) {
            Result.Companion companion2 = Result.Companion;
            ResultKt.createFailure(t);
        }
    }
}
