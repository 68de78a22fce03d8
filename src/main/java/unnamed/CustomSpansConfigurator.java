/*
 * Applies the custom_spans section of a config response to a limits provider. A response with that
 * key goes through applyCustomSpans, which stores the enabled flag and then either applies the
 * three limits or resets them. A response without the key is handled like a null config and resets
 * the limits. Any throwable raised along the way is caught and only logged.
 */
package unnamed;

import org.json.JSONObject;
import kotlin.Result;
import kotlin.ResultKt;

public final class CustomSpansConfigurator {

    public final LimitsProvider limitsProvider;

    public CustomSpansConfigurator(LimitsProvider limitsProvider) {
        this.limitsProvider = limitsProvider;
    }

    public final void onNullConfig() {
        Log3.log("Can't parse custom spans configurations, object is null");
        resetConfig();
    }

    public final void applyLimits(JSONObject spansConfig) {
        // A missing key falls back to its default: 100 per request, 1000 stored, and names of up
        // to 150 characters.
        limitsProvider.setLimitPerRequest(spansConfig.optInt("limit_per_request", 100));
        limitsProvider.setStoreLimit(spansConfig.optInt("store_limit", 1000));
        limitsProvider.setNameLengthLimit(spansConfig.optInt("name_length_limit", 150));
    }

    public final void parseCustomSpans(JSONObject response) {
        Object result;
        try {
            // A null response leaves the limits untouched and logs nothing.
            if (response != null) {
                if (response.has("custom_spans")) {
                    applyCustomSpans(response);
                } else {
                    onNullConfig();
                }
            }
            result = response;
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }

        Throwable failure = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;

        if (failure != null) {
            Log3.log("Can't parse custom spans configurations");
        }
    }


    public final void resetConfig() {
        limitsProvider.reset();
    }

    public final void applyCustomSpans(JSONObject response) {
        JSONObject spansConfig = response.optJSONObject("custom_spans");
        
        if (spansConfig != null) {
            // A section that has no enabled key counts as enabled.
            boolean isEnabled = spansConfig.optBoolean("enabled", true);

            limitsProvider.setEnabled(isEnabled);

            if (isEnabled) {
                applyLimits(spansConfig);
            } else {
                resetConfig();
            }
        }
    }

}
