/*
 * Keeps web view tracing settings in preferences-backed properties from a ConfigRecord, each with
 * a key and a default. Getters and setters go through each delegate with the matching KProperty
 * from PROPERTIES. Request and store limits are stored raw and passed through the
 * LimitConstraintApplier only when read. isEnabled requires the SDK to be on, tracing to be on,
 * external web view monitoring to be on, the stored feature flag to be set and ready to be true.
 * reset clears all six properties.
 */
package unnamed;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.reflect.KProperty;
import ai.belmetor.library.internal.sharedpreferences.PreferencesProperty;
import ai.belmetor.library.util.LimitConstraintApplier;
import ai.belmetor.library.webview.configurations.ExternalWebViewConfigurationsProvider;

public final class WebViewTraceConfig implements WebViewTraceConfigProvider {
    public final Settings sdkSettings;
    public final LimitConstraintApplier limitApplier;
    public final ExternalWebViewConfigurationsProvider webViewConfigProvider;
    /**
     * Holds the raw request limit; callers get the constrained value from getRequestLimit.
     */
    public final PreferencesProperty _requestLimit$delegate;
    public final PreferencesProperty _storeLimit$delegate;
    public final PreferencesProperty featureEnabled$delegate;
    public final PreferencesProperty maxCallbackThresholdMs$delegate;
    public final PreferencesProperty partialViewEnabled$delegate;
    public final PreferencesProperty partialViewPercentage$delegate;
    /**
     * The constructor sets this to true, and isEnabled requires it.
     */
    public boolean ready;
    /**
     * Positions must match the delegates: 0 request limit, 1 store limit, 2 feature flag, 3
     * callback threshold, 4 partial view flag, 5 partial view percentage. Each accessor passes the
     * entry at its own position.
     */
    public static final KProperty[] PROPERTIES = {
            ClassNameHelper.property(
                    new MutablePropertyReference1Impl(WebViewTraceConfig.class, "_requestLimit", "get_requestLimit()I", 0)
            ),
            ClassNameHelper.property(
                    new MutablePropertyReference1Impl(WebViewTraceConfig.class, "_storeLimit", "get_storeLimit()I", 0)
            ),
            ClassNameHelper.property(
                    new MutablePropertyReference1Impl(WebViewTraceConfig.class, "featureEnabled", "getFeatureEnabled()Z", 0)
            ),
            ClassNameHelper.property(
                    new MutablePropertyReference1Impl(WebViewTraceConfig.class, "maxCallbackThresholdMs", "getMaxCallbackThresholdMs()I", 0)
            ),
            ClassNameHelper.property(
                    new MutablePropertyReference1Impl(WebViewTraceConfig.class, "partialViewEnabled", "getPartialViewEnabled()Z", 0)
            ),
            ClassNameHelper.property(
                    new MutablePropertyReference1Impl(WebViewTraceConfig.class, "partialViewPercentage", "getPartialViewPercentage()F", 0)
            ),
    };

    public WebViewTraceConfig(Settings settings, LimitConstraintApplier limitApplier, ConfigRecord configRecord, ExternalWebViewConfigurationsProvider webviewConfigProvider) {
        this.sdkSettings = settings;
        this.limitApplier = limitApplier;
        this.webViewConfigProvider = webviewConfigProvider;
        // Defaults to false, so isEnabled is false until the flag is stored as true.
        this.featureEnabled$delegate = configRecord.property("key_web_view_trace_feature_enabled", Boolean.FALSE);
        this.ready = true;

        // Defaults are 200 for requests and 1000 for storage, before any constraint is applied.
        this._requestLimit$delegate = configRecord.property("key_web_view_trace_request_limit", 200);
        this._storeLimit$delegate = configRecord.property("key_web_view_trace_store_limit", 1000);

        // Defaults to 2000.
        this.maxCallbackThresholdMs$delegate = configRecord.property("key_web_view_trace_max_callback_threshold", 2000);

        this.partialViewEnabled$delegate = configRecord.property("key_web_view_trace_partial_feature_enabled", Boolean.FALSE);
        // Partial view tracing defaults to off, with a percentage of 0.75.
        this.partialViewPercentage$delegate = configRecord.property("key_web_view_trace_partial_view_percentage", Float.valueOf(0.75F));
    }

    @Override
    public void setRequestLimit(int value) {
        // The value is stored without constraints. Setting 5000 stores 5000; the constraint
        // applies only when the value is read.
        setStoredRequestLimit(value);
    }

    @Override
    public void setStoreLimit(int value) {
        setStoredStoreLimit(value);
    }

    @Override
    public int getRequestLimit() {
        // The stored value, or the default 200, is passed through applyConstraints on every read.
        return limitApplier.applyConstraints(getStoredRequestLimit());
    }

    @Override
    public int getStoreLimit() {
        return limitApplier.applyConstraints(getStoredStoreLimit());
    }

    @Override
    public void setFeatureEnabled(boolean value) {
        featureEnabled$delegate.setValue(this, PROPERTIES[2], value);
    }

    @Override
    public void setMaxCallbackThresholdMs(int value) {
        maxCallbackThresholdMs$delegate.setValue(this, PROPERTIES[3], value);
    }

    @Override
    public int getMaxCallbackThresholdMs() {
        // Values are read as Number and then narrowed with intValue.
        return ((Number) maxCallbackThresholdMs$delegate.getValue(this, PROPERTIES[3])).intValue();
    }

    @Override
    public void setPartialViewPercentage(float value) {
        partialViewPercentage$delegate.setValue(this, PROPERTIES[5], value);
    }

    @Override
    public float getPartialViewPercentage() {
        return ((Number) partialViewPercentage$delegate.getValue(this, PROPERTIES[5])).floatValue();
    }

    @Override
    public void setPartialViewEnabled(boolean value) {
        partialViewEnabled$delegate.setValue(this, PROPERTIES[4], value);
    }

    @Override
    public boolean getPartialViewEnabled() {
        return ((Boolean) partialViewEnabled$delegate.getValue(this, PROPERTIES[4])).booleanValue();
    }

    @Override
    public boolean isEnabled() {
        // The checks stop at the first false, so later ones, such as the stored feature flag, are
        // not read when an earlier check fails.
        return sdkSettings.isEnabled() && sdkSettings.isTracingEnabled() && isWebViewMonitoringEnabled() && getFeatureEnabled2() && isReady();
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isWebViewMonitoringEnabled() {
        return webViewConfigProvider.getWebViewMonitoringEnabled();
    }

    /**
     * Reads the same delegate that setFeatureEnabled writes, using entry 2.
     */
    public boolean getFeatureEnabled2() {
        return ((Boolean) featureEnabled$delegate.getValue(this, PROPERTIES[2])).booleanValue();
    }

    public final int getStoredRequestLimit() {
        return ((Number) _requestLimit$delegate.getValue(this, PROPERTIES[0])).intValue();
    }

    public final void setStoredRequestLimit(int value) {
        _requestLimit$delegate.setValue(this, PROPERTIES[0], value);
    }

    public final int getStoredStoreLimit() {
        return ((Number) _storeLimit$delegate.getValue(this, PROPERTIES[1])).intValue();
    }

    public final void setStoredStoreLimit(int value) {
        _storeLimit$delegate.setValue(this, PROPERTIES[1], value);
    }

    @Override
    public void reset() {
        // ready and the injected collaborators are left unchanged.
        featureEnabled$delegate.clear();

        _requestLimit$delegate.clear();
        _storeLimit$delegate.clear();

        maxCallbackThresholdMs$delegate.clear();

        partialViewEnabled$delegate.clear();
        partialViewPercentage$delegate.clear();
    }
}
