/*
 * Static helpers that read and update fields of a State: the repro configuration map, visual user
 * steps, user attributes, screenshot analytics and app-launch report preparation.
 * initReproConfigurations fills the map for modes 8, 16 and 64, and clearVisualUserSteps and
 * getReproFile look a mode up in it, returning null when the map or the mode's entry is missing.
 * Every helper treats a null State as a no-op or a null result.
 */
package unnamed;

import ai.belmetor.library.SpansCacheDirectory;
import kotlin.Result;
import ai.belmetor.library.datahub.HubReportModifier;
import ai.belmetor.library.internal.filestore.MatchingIDSpanSelector;
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.model.State;
import ai.belmetor.library.util.extenstions.JsonExtKt;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public abstract class ReproStateHelper {

    /**
     * The steps are cleared, and Unit returned, only when the mode maps to exactly 0; any other
     * value, a missing entry, a null map or a null state changes nothing and returns null.
     */
    public static final Unit clearVisualUserSteps(State state, int mode) {
        HashMap<Integer, Integer> configurationsMap;
        Integer reproConfiguration;
        if (state != null) {
            configurationsMap = state.getReproConfigurationsMap();
            if (configurationsMap != null) {
                reproConfiguration = configurationsMap.get(mode);
                // Turning a non-zero value into null lets the single null check below mean "the
                // value is exactly 0", e.g. 2 becomes null and is skipped.
                if (reproConfiguration != null && reproConfiguration.intValue() != 0) {
                    reproConfiguration = null;
                }
                if (reproConfiguration != null) {
                    state.setVisualUserSteps(null);
                    return Unit.INSTANCE;
                }
            }
        }
        return null;
    }

    public static final void initReproConfigurations(State state) {
        HashMap<Integer, Integer> reproConfigsMap = new HashMap<>();
        // Modes 8, 16 and 64 are the only keys; each gets the value ReproConfigs computes from
        // that mode's provider.
        Iterator iterator = CollectionsKt.listOf(new Integer[]{Integer.valueOf(8), Integer.valueOf(16), Integer.valueOf(64)}).iterator();

        while (iterator.hasNext()) {
            int key = ((Number) iterator.next()).intValue();
            reproConfigsMap.put(key, ReproConfigs.getReproModes(ReproConfigs.providerForMode(key)));
        }

        // The map is built even for a null state and then simply dropped.
        if (state != null) {
            state.setReproConfigurationsMap(reproConfigsMap);
        }
    }

    /**
     * A file is resolved only when the mode's value is above 1, e.g. 2 resolves while 0 or 1
     * returns null; InterruptedException and ExecutionException from the resolution propagate to
     * the caller.
     */
    public static final File getReproFile(State state, SpansCacheDirectory spansCache, int mode) throws InterruptedException, ExecutionException {
        HashMap<Integer, Integer> configurationsMap;
        Integer reproConfiguration;
        if (state != null) {
            configurationsMap = state.getReproConfigurationsMap();
            if (configurationsMap != null) {
                reproConfiguration = configurationsMap.get(mode);
                if (reproConfiguration != null && reproConfiguration.intValue() > 1) {
                    return ReproFiles.resolve(spansCache, state);
                }
            }
        }
        return null;
    }

    public static final void prepareReportForAppLaunch(State state) {
        if (state != null) {
            String appLaunchId = state.getAppLaunchId();
            if (appLaunchId != null) {
                // The report is prepared with only the spans whose ID matches the app launch ID,
                // then finish() is called; with no app launch ID nothing is touched.
                HubReportModifier modifier = (new HubReportModifier.Builder()).buildWithDefaultStores();
                modifier.prepare(state, new MatchingIDSpanSelector<>(appLaunchId));
                modifier.finish();
            }
        }
    }

    public static final Map parseUserAttributes(State state) {
        Object result;
        // Any throw here, such as a JSONException from malformed attribute text, is caught and
        // turned into a null result instead of propagating.
        try {
            Result.Companion companion = Result.Companion;
            String userAttributes;
            Map<String, Object> attributes;
            Map stringAttributes;
            if (state != null && (userAttributes = state.getUserAttributes()) != null
                    && (attributes = JsonExtKt.toMap(new JSONObject(userAttributes))) != null) {
                // Null values are dropped first so the next loop never stores the text "null" that
                // String.valueOf would give for them.
                Map<String, Object> nonNullAttributes = new LinkedHashMap<>();
                for (Map.Entry<String, Object> entry : attributes.entrySet()) {
                    if (entry.getValue() != null) {
                        nonNullAttributes.put(entry.getKey(), entry.getValue());
                    }
                }

                // The capacity argument comes from the non-null entry count; each value is stored
                // as its String.valueOf text, e.g. a number 5 becomes "5".
                stringAttributes = new LinkedHashMap<>(lg4.e(nonNullAttributes.size()));
                for (Map.Entry<String, Object> entry : nonNullAttributes.entrySet()) {
                    stringAttributes.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            } else {
                stringAttributes = null;
            }
            result = stringAttributes;
        } catch (Throwable e) {
            Result.Companion companion = Result.Companion;
            result = ResultKt.createFailure(e);
        }

        // A caught failure and absent attributes both come back as null.
        return (Map) (!(result instanceof Result.Failure) ? result : null);
    }

    public static final void updateScreenShotAnalytics(State state) {
        if (state != null) {
            // Current analytics are mapped and stored on the state as JSON text; a mapper result
            // that is not a JSONObject would throw ClassCastException here.
            state.setScreenShotAnalytics(((JSONObject) CoreServiceLocator.getScreenShotAnalyticsMapper().map(ServiceRegistry.getProductAnalyticsCollector().getAnalytics())).toString());
        }
    }
}
