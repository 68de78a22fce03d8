/*
 * Reads the remote config JSON and writes each network setting into the shared provider.
 * applyConfigs takes the network_config object and passes it to four parsers: V2 interception
 * (with its nested sanitization object), W3C external trace ID, body logging and auto-masking.
 * When an expected sub-object is missing, the matching provider reset method is called instead of
 * a setter, so stale values are cleared rather than kept. The body size limit is read from the
 * root object on every call. The cross-platform listener is notified last, after all writes are
 * done.
 */
package ai.belmetor.library.networkinterception.config;

import kotlin.collections.SetsKt;
import ai.belmetor.library.featuresflags.configs.ConfigsHandler;
import ai.belmetor.library.internal.crossplatform.CrossPlatformConfigsListener;
import ai.belmetor.library.util.BitFlags;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;

/**
 * A parser for applying networkInterception configs (NetworkManager specific states provided by the dashboard) to the
 * {@link IBGNetworkInterceptionConfigurationProvider} for later usage in building interceptors.
 */
public final class NetworkInterceptionConfigParser implements
        ConfigsHandler {

    /**
     * Receives every parsed value and every reset; the parser itself holds no other state.
     */
    private final IBGNetworkInterceptionConfigurationProvider configurationProvider;
    /**
     * Notified exactly once at the end of both applyConfigs and reset.
     */
    private final CrossPlatformConfigsListener crossPlatformConfigs;

    public NetworkInterceptionConfigParser(IBGNetworkInterceptionConfigurationProvider configurationProvider,
            CrossPlatformConfigsListener crossPlatformConfigs) {
        this.configurationProvider = configurationProvider;
        this.crossPlatformConfigs = crossPlatformConfigs;
    }

    @Override
    public void applyConfigs(JSONObject rootJSONObject) throws JSONException {
        // optJSONObject gives null both for a missing key and for a value that is not a JSON
        // object, so either case takes the reset branch.
        JSONObject configs = rootJSONObject.optJSONObject("network_config");
        // A missing network_config clears all stored network settings through the provider's reset().
        if (configs != null) {
            // Each parser writes straight into the provider, and none reads another's output, so
            // their order here does not change the stored result.
            parseV2Interception(configs);
            parseW3CExternalTraceId(configs);
            parseNetworkLogBody(configs);
            // A missing or non-object sdk_automasking yields null, which parseAutoMasking turns
            // into a resetAutoMasking call.
            JSONObject optJSONObject = configs.optJSONObject("sdk_automasking");
            parseAutoMasking(optJSONObject);
        } else {
            configurationProvider.reset();
        }
        // Read from the root, not from network_config, so it is written on the reset path too; a
        // missing key stores 10240, the same default the provider starts with.
        long maxBodySize = rootJSONObject.optLong("network_log_char_limit", 10240L);
        configurationProvider.setV2MaxAllowedBodySizeBytes(maxBodySize);
        // Comes after every write, so a listener that reads the provider sees the new values.
        crossPlatformConfigs.onConfigsUpdated();
    }

    @Override
    public void reset() {
        configurationProvider.reset();
        // Notifies listeners after clearing, the same as applyConfigs does after writing.
        crossPlatformConfigs.onConfigsUpdated();
    }

    /**
     * Stores the availability percentage and both backend key sets when the object exists;
     * otherwise it clears all three through resetAutoMasking.
     */
    private void parseAutoMasking(JSONObject autoMaskingJson) throws JSONException {
        // resolve is only assigned inside the non-null branch, so the check below is true exactly
        // when autoMaskingJson was null.
        Unit resolve = null;
        if (autoMaskingJson != null) {
            // Defaults to 0.0 when the object exists but has no enabled key.
            double masking = autoMaskingJson.optDouble("enabled", 0.0);
            configurationProvider.setAutoMaskingFeatureAvailabilityPercentage(masking);

            // A missing or non-array header_additions yields null, which stores an empty set
            // rather than keeping the old keys.
            JSONArray autoMaskingHeadersJsonArray = autoMaskingJson.optJSONArray("header_additions");
            parseAutoMaskingBEHeaderKeys(autoMaskingHeadersJsonArray);

            JSONArray autoMaskingQueriesJsonArray = autoMaskingJson.optJSONArray("query_additions");
            parseAutoMaskingBEQueryKeys(autoMaskingQueriesJsonArray);

            resolve = Unit.INSTANCE;
        }

        if (resolve == null) {
            configurationProvider.resetAutoMasking();
        }
    }

    private void parseAutoMaskingBEHeaderKeys(JSONArray autoMaskingBEHeaderKeysJsonArray) throws JSONException {
        // An absent array stores SetsKt.emptySet() instead of keeping the previously stored keys.
        Set<String> headerKeysSet = autoMaskingBEHeaderKeysJsonArray != null ? toStringSet(autoMaskingBEHeaderKeysJsonArray) : SetsKt.emptySet();
        configurationProvider.setAutoMaskingBEHeaderKeys(headerKeysSet);
    }

    private void parseAutoMaskingBEQueryKeys(JSONArray autoMaskingBEQueryKeysJsonArray) throws JSONException {
        // Same rule as the header keys: an absent array stores an empty set.
        Set<String> queryKeysSet = autoMaskingBEQueryKeysJsonArray != null ? toStringSet(autoMaskingBEQueryKeysJsonArray) : SetsKt.emptySet();
        configurationProvider.setAutoMaskingBEQueryKeys(queryKeysSet);
    }

    private void parseNetworkLogBody(JSONObject configs) {
        // Defaults to true, so the backend side only turns body capture off with an explicit
        // false; the provider then ANDs this with the SDK owner's flag.
        boolean isNetworkLogsEnabled = configs.optBoolean("log_body", true);
        configurationProvider.setNetworkLogBodyEnabledByBE(isNetworkLogsEnabled);
    }

    /**
     * The parameter is the network_config object, not the document root. When an_network_v2 is
     * missing, every V2 flag, including sanitization, is cleared instead.
     */
    private void parseV2Interception(JSONObject rootJSONObject) throws JSONException {
        JSONObject an_network_v2 = rootJSONObject.optJSONObject("an_network_v2");
        Unit resolve = null;
        if (an_network_v2 != null) {
            // A present an_network_v2 without an enabled key resolves to 1.0, the same default the
            // provider starts with.
            double networkInterceptionV2EnabledPr = an_network_v2.optDouble("enabled", 1.0);
            configurationProvider.setV2InterceptionFeatureAvailabilityPercentage(networkInterceptionV2EnabledPr);

            // All three interceptors use the same key names and bit layout inside their own
            // sub-objects, so one helper builds each state.
            int okHttpInterceptorState = getInterceptorBEState(an_network_v2, "okhttp");
            configurationProvider.setV2OkHttpInterceptorBEState(okHttpInterceptorState);

            int urlConnectionInterceptorState = getInterceptorBEState(an_network_v2, "urlconnection");
            configurationProvider.setV2UrlConnectionInterceptorBEState(urlConnectionInterceptorState);

            int grpcInterceptorState = getInterceptorBEState(an_network_v2, "grpc");
            configurationProvider.setV2GrpcInterceptorBEState(grpcInterceptorState);

            // Unlike most V2 keys, this one defaults to false.
            boolean gqlFeatureAvailable = an_network_v2.optBoolean("gql_enabled", false);
            configurationProvider.setV2GqlFeatureAvailable(gqlFeatureAvailable);

            // Sanitization sits inside an_network_v2. When an_network_v2 is missing, the
            // provider's resetV2InterceptionFlags clears sanitization as well.
            parseV2Sanitization(an_network_v2);

            resolve = Unit.INSTANCE;
        }

        if (resolve == null) {
            configurationProvider.resetV2InterceptionFlags();
        }
    }

    private void parseV2Sanitization(JSONObject an_network_v2) throws JSONException {
        JSONObject sanitization = an_network_v2.optJSONObject("sanitization");
        Unit resolve = null;
        if (sanitization != null) {
            // man_enabled defaults to true when the sanitization object exists.
            boolean manualSanitizationEnabled = sanitization.optBoolean("man_enabled", true);
            configurationProvider.setV2ManualSanitizationAvailable(manualSanitizationEnabled);

            // A missing ibg_query_keys falls back to the shared excluded keys set. A present but
            // empty array stores an empty set, so no query key is always sanitized.
            Set<String> queryParams = parseStringSet(sanitization, "ibg_query_keys",
                    NetworkMaskingKeys.getExcludedKeys());
            configurationProvider.setV2InstabugSanitizationQueryParams(queryParams);

            resolve = Unit.INSTANCE;
        }

        if (resolve == null) {
            configurationProvider.resetV2SanitizationFlags();
        }
    }

    /**
     * Builds the interceptor bit flags: 1 for "enabled", 2 for "req_body_cl" and 4 for "res_body_cl". All flags are set
     * when the interceptor has no config.
     */
    private int getInterceptorBEState(JSONObject an_network_v2, String networkInterceptorKey) {
        // Starts at 7 so that a missing or non-object interceptor entry keeps all three bits,
        // matching the provider default.
        int interceptorState = 7;
        JSONObject interceptor = an_network_v2.optJSONObject(networkInterceptorKey);
        if (interceptor != null) {
            // Cleared once an object exists, so each bit comes only from its own key. Each key
            // defaults to true, so an empty object still gives 1 + 2 + 4 = 7, and {"enabled":
            // false} gives 2 + 4 = 6.
            interceptorState = 0;
            boolean isEnabled = interceptor.optBoolean("enabled", true);
            if (isEnabled) {
                interceptorState = BitFlags.addFlag(interceptorState, 1);
            }
            boolean isReqBodyCapturingDisabled = interceptor.optBoolean("req_body_cl", true);
            if (isReqBodyCapturingDisabled) {
                interceptorState = BitFlags.addFlag(interceptorState, 2);
            }
            boolean isResBodyCapturingDisabled = interceptor.optBoolean("res_body_cl", true);
            if (isResBodyCapturingDisabled) {
                interceptorState = BitFlags.addFlag(interceptorState, 4);
            }
        }
        return interceptorState;
    }

    private void parseW3CExternalTraceId(JSONObject rootJSONObject) {
        // These keys sit directly in network_config, so they are written on every apply that has
        // network_config and cleared only by the full reset.
        double w3cEnablementPercentage = rootJSONObject.optDouble("w3c_external_trace_id_enabled", 0.0);
        configurationProvider.setW3CNetworkExternalTraceIdFeatureAvailabilityPercentage(w3cEnablementPercentage);

        // Both attaching flags default to false, so a config without them turns off attaching
        // regardless of the percentage.
        boolean generatedAttachingFeatureEnabled = rootJSONObject.optBoolean("w3c_generated_header", false);

        configurationProvider.setAttachingGeneratedW3CExternalTraceIdFeatureAvailable(
                generatedAttachingFeatureEnabled);

        boolean capturedAttachingFeatureEnabled = rootJSONObject.optBoolean("w3c_caught_header", false);
        configurationProvider.setAttachingCapturedW3CExternalTraceIdFeatureAvailable(capturedAttachingFeatureEnabled);
    }

    /**
     * When the key is missing or not an array, this returns defaultValue itself rather than a new
     * set. Otherwise it builds a new HashSet, so duplicate entries collapse: ["a", "a", "b"] gives
     * a set of two.
     */
    private Set parseStringSet(JSONObject jsonObject, String key, Set defaultValue) throws JSONException {
        JSONArray jsonArray = jsonObject.optJSONArray(key);
        if (jsonArray != null) {
            Set<String> set = new HashSet<>();
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                set.add(jsonArray.getString(i));
            }
            return set;
        } else {
            return defaultValue;
        }
    }

    /**
     * Converts every element with toString, so a number 5 is stored as "5". A null element becomes
     * the empty string, and duplicates collapse.
     */
    private HashSet<String> toStringSet(JSONArray jsonArray) throws JSONException {
        HashSet<String> set = new HashSet<>();

        for (int i = 0, length = jsonArray.length(); i < length; i++) {
            Object element = jsonArray.get(i);
            String value = element != null ? element.toString() : null;
            if (value == null) {
                value = "";
            }

            set.add(value);
        }

        return set;
    }
}
