/*
 * Reads the background-ANR switch from a features JSON response and stores it in the shared
 * BgAnrSettings. Parsing runs inside a Kotlin Result-style wrapper: success, or an absent key,
 * leaves no error, while any thrown exception becomes a failure that is reported and logged. reset
 * does nothing, and handle defers to the interface's default implementation.
 */
package unnamed;

import ai.belmetor.library.core.InstabugCore;
import kotlin.Result;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;

import java.util.Map;

import org.json.JSONObject;
import kotlin.ResultKt;
import kotlin.Unit;

public final class BgAnrConfigListener implements FeatureResponseHandler {

    public final BgAnrSettings settings;
    public BgAnrConfigListener(BgAnrSettings settings) {
        this.settings = settings;
    }

    @Override
    public void reset() {

    }

    @Override
    public void parseBgAnrConfig(String featuresResponse) {
        Object result;
        try {
            String jsonStr = featuresResponse;
            Unit unit = null;
            if (jsonStr != null) {
                // Example: {"crashes":{"bg_anr":true}} enables the flag; a null response, a
                // missing "crashes" object or a missing "bg_anr" key leaves the settings untouched
                // and reports nothing.
                JSONObject crashesJson = new JSONObject(jsonStr).optJSONObject("crashes");
                if (crashesJson != null) {
                    JSONObject crashesJson2 = null;
                    if (crashesJson.has("bg_anr")) {
                        crashesJson2 = crashesJson;
                    }
                    if (crashesJson2 != null) {
                        // optBoolean yields false when the value is neither a boolean nor a
                        // "true"/"false" string, so a present but malformed value disables the
                        // feature.
                        boolean bgAnrEnabled = crashesJson2.optBoolean("bg_anr");
                        settings.setBgAnrEnabled(bgAnrEnabled);
                        unit = Unit.INSTANCE;
                    }
                }
            }
            result = unit;
        } catch (Throwable th) {
            // Malformed JSON thrown by the JSONObject constructor ends up here.
            result = ResultKt.createFailure(th);
        }
        // Only a Result.Failure carries an exception; the null or Unit success values fall through
        // without reporting.
        Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (error != null) {
            String message = GenericExtKt.constructErrorMessage("Something went wrong while parsing BG ANRs configurations from features response",
                    error);
            InstabugCore.reportError(error, message);
            BelmetorSDKLogger.e("BELMETOR-CR", message, error);
        }
    }

    @Override
    public void handle(Map featureValue) {
        FeatureResponseHandler.DefaultImpls.handle(this, featureValue);
    }
}
