/*
 * Applies the "traces" section of a JSON configuration to a TracesConfigStore. update sends a
 * config to applyTracesConfig, which either resets the store or passes the same traces object to
 * applyAttributesConfig; a config without "traces" also resets the store. Any Throwable raised
 * along the way is caught, reported through the core error reporter and logged, so it never leaves
 * update.
 */
package unnamed;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;

import org.json.JSONObject;
import kotlin.Unit;

public final class TracesConfigHandler implements ConfigListener {
    public final TracesConfigStore store;

    public final void resetOnNullConfig() {
        ApmLogger.e("Can't parse app flow configurations, object is null.");
        reset();
    }

    public TracesConfigHandler(TracesConfigStore configStore) {
        configStore.getClass();
        this.store = configStore;
    }

    @Override
    public void update(JSONObject json) {
        // A null config is ignored and leaves the store unchanged.
        if (json != null) {
            Object result;
            try {
                Outcome.Companion companion = Outcome.Companion;
                if (json.has("traces")) {
                    applyTracesConfig(json);
                } else {
                    resetOnNullConfig();
                }
                result = Outcome.of(Unit.INSTANCE);
            } catch (Throwable th) {
                Outcome.Companion companion2 = Outcome.Companion;
                result = Outcome.of(ResultFailure.createFailure(th));
            }
            Throwable error = Outcome.exceptionOf(result);
            if (error != null) {
                String message = GenericExtKt.constructErrorMessage(null, error);
                InstabugCore.reportError(error, message);
                BelmetorSDKLogger.e("BELMETOR-Core", message, error);
            }
            Outcome.box(result);
        }
    }

    public final void applyAttributesConfig(JSONObject json) {
        TracesConfigStore configStore = this.store;
        // Every key has a default, so a traces object holding only "enabled": true still sets all
        // five values, for example limit_per_request 200 and store_limit 1000.
        configStore.setAnimated(json.optBoolean("attributes_enabled", true));
        configStore.setMode(json.optInt("limit_per_request", 200));
        configStore.setOffset(json.optInt("store_limit", 1000));
        configStore.setCount(json.optInt("store_attributes_limit", 5));
        configStore.setLimit(json.optInt("idling_time_threshold_ms", 60000));
    }

    public final void applyTracesConfig(JSONObject json) {
        JSONObject traces = json.optJSONObject("traces");
        // A missing or non-object "traces" value leaves the store untouched.
        if (traces != null) {
            // "enabled" defaults to false, so a traces object without it disables tracing and
            // resets the store.
            boolean enabled = traces.optBoolean("enabled", false);
            this.store.setEnabled(enabled);
            if (!enabled) {
                reset();
            } else {
                applyAttributesConfig(traces);
            }
        }
    }

    @Override
    public void reset() {
        this.store.reset();
    }
}
