/*
 * Keeps each network setting in a preferences-backed property created with its default in the
 * constructor. The SDK-owner flags for auto-masking and body capture are plain in-memory fields
 * instead. Every property read or write passes the featureDelegates entry at a fixed index, so
 * accessors and descriptors must stay in step. Combined getters AND the stored values: V2 needs
 * the SDK feature enabled plus V2 availability, and manual sanitization, trace ID attaching,
 * auto-masking and body capture each AND two flags. The reset methods nest: reset clears V2 (which
 * clears sanitization), trace ID and body flags, then auto-masking, and leaves the body size
 * limit, which applyConfigs writes on every call.
 */
package ai.belmetor.library.networkinterception.config;

import ai.belmetor.library.Feature;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.internal.sharedpreferences.PreferencesProperty;
import ai.belmetor.library.internal.sharedpreferences.PreferencesPropertyFactory;
import ai.belmetor.library.percentagefeatures.PercentageFeature;
import ai.belmetor.library.percentagefeatures.PercentageFeatureExtKt;
import ai.belmetor.library.util.BitFlags;

import java.util.Set;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;


/**
 * A provider to the SDK internal configurations that are applied from remote configurations received from the dashboard
 * and persisted in preferences. When a value was not received, the default value for the configuration is used.
 */
public final class PreferencesNetworkInterceptionConfigurationProvider implements IBGNetworkInterceptionConfigurationProvider {
    /**
     * Property descriptors whose positions are fixed by the static block; each getter and setter
     * pair must pass the same index, or it would read and write under another property's
     * descriptor.
     */
    static final KProperty[] featureDelegates;

    private final PreferencesProperty w3cNetworkExternalTraceIdPercentage;

    private final PreferencesProperty autoMaskingPercentage;

    private final PreferencesProperty v2InterceptionPercentage;

    private final PreferencesProperty generatedW3CAttachingAvailable;

    private final PreferencesProperty capturedW3CAttachingAvailable;

    private final PreferencesProperty v2MaxAllowedBodySizeBytes;

    private final PreferencesProperty v2OkHttpInterceptorBEState;

    private final PreferencesProperty v2UrlConnectionInterceptorBEState;

    private final PreferencesProperty v2GrpcInterceptorBEState;

    private final PreferencesProperty v2GqlFeatureAvailable;

    private final PreferencesProperty v2ManualSanitizationAvailable;

    private final PreferencesProperty v2InstabugSanitizationQueryParams;

    /**
     * Lives only in memory and is not written to preferences, so each new instance starts at true
     * whatever the SDK owner set before.
     */
    private boolean autoMaskingSDKEnabled;

    private final PreferencesProperty autoMaskingBEHeaderKeys;

    private final PreferencesProperty autoMaskingBEQueryKeys;

    private final PreferencesProperty networkLogBodyEnabledByBE;

    /**
     * Also in-memory only and starts at true; getShouldCaptureNetworkBodyLogs ANDs it with the
     * stored backend flag.
     */
    private boolean networkLogBodyEnabledBySDK;

    public PreferencesNetworkInterceptionConfigurationProvider(PreferencesPropertyFactory preferences) {
        // Starts from a PercentageFeature with no backend value set, unlike the next two, which
        // are given explicit defaults.
        this.w3cNetworkExternalTraceIdPercentage = preferences.create("W3C_EXTERNAL_TRACE_ID_AVAILABLE", new PercentageFeature());
        PercentageFeature feature = new PercentageFeature();
        // A default backend value of 0.0 for auto-masking, against 1.0 for V2 interception below.
        feature.setBeValue(0.0);
        this.autoMaskingPercentage = preferences.create("AUTOMASKING_AVAILABLE", feature);
        feature = new PercentageFeature();
        feature.setBeValue(1.0);
        this.v2InterceptionPercentage = preferences.create("V2_INTERCEPTION_AVAILABLE", feature);
        this.generatedW3CAttachingAvailable = preferences.create("GENERATED_W3C_ATTACHING_AVAILABLE", false);
        this.capturedW3CAttachingAvailable = preferences.create("CAPTURED_W3C_ATTACHING_AVAILABLE", false);
        this.v2MaxAllowedBodySizeBytes = preferences.create("V2_MAX_BODY_SIZE", 10240L);
        // 7 sets all three interceptor bits (1 enabled, 2 request body, 4 response body), the same
        // value the parser uses for an interceptor with no config.
        this.v2OkHttpInterceptorBEState = preferences.create("V2_OK_HTTP_STATE", 7);
        this.v2UrlConnectionInterceptorBEState = preferences.create("V2_URL_CONNECTION_STATE", 7);
        this.v2GrpcInterceptorBEState = preferences.create("V2_GRPC_STATE", 7);
        this.v2GqlFeatureAvailable = preferences.create("V2_GQL_FEATURE_AVAILABLE", false);
        // Defaults to true, matching the parser's man_enabled default.
        this.v2ManualSanitizationAvailable = preferences.create("V2_MANUAL_SANITIZATION_AVAILABLE", true);
        // Shares the excluded keys set that the parser also uses as its fallback for
        // ibg_query_keys.
        this.v2InstabugSanitizationQueryParams = preferences.create("V2_INSTABUG_SANITIZATION_QUERY_PARAMS",
                NetworkMaskingKeys.getExcludedKeys());
        this.autoMaskingSDKEnabled = true;
        this.autoMaskingBEHeaderKeys = preferences.create("AUTOMASKING_HEADER_KEYS", NetworkMaskingKeys.getEmptyHeaderKeys());
        this.autoMaskingBEQueryKeys = preferences.create("AUTOMASKING_QUERY_KEYS", NetworkMaskingKeys.getEmptyQueryKeys());
        // Defaults to true, matching the parser's log_body default.
        this.networkLogBodyEnabledByBE = preferences.create("log_body", true);
        this.networkLogBodyEnabledBySDK = true;
    }

    private final PercentageFeature getAutoMaskingPercentage() {
        // Index 1 is the auto-masking percentage descriptor; the setter below must use the same
        // index.
        return (PercentageFeature) autoMaskingPercentage.getValue(this, featureDelegates[1]);
    }

    private final PercentageFeature getV2InterceptionPercentage() {
        return (PercentageFeature) v2InterceptionPercentage.getValue(this, featureDelegates[2]);
    }

    private final PercentageFeature getW3CNetworkExternalTraceIdPercentage() {
        return (PercentageFeature) w3cNetworkExternalTraceIdPercentage.getValue(this, featureDelegates[0]);
    }

    private final boolean isSdkFeatureEnabled() {
        // All network interception, V1 and V2 alike, is gated by this one SDK feature state, read
        // live on every call rather than stored.
        return InstabugCore.getFeatureState("BELMETOR") == Feature.State.ENABLED;
    }

    private final void setAutoMaskingPercentage(PercentageFeature percentageFeature) {
        autoMaskingPercentage.setValue(this, featureDelegates[1], percentageFeature);
    }

    private final void setV2InterceptionPercentage(PercentageFeature percentageFeature) {
        v2InterceptionPercentage.setValue(this, featureDelegates[2], percentageFeature);
    }

    private final void setW3CNetworkExternalTraceIdPercentage(
            PercentageFeature percentageFeature) {
        w3cNetworkExternalTraceIdPercentage.setValue(this, featureDelegates[0], percentageFeature);
    }

    @Override
    public Set<String> getAutoMaskingBEHeaderKeys() {
        return (Set<String>) autoMaskingBEHeaderKeys.getValue(this, featureDelegates[12]);
    }

    @Override
    public Set<String> getAutoMaskingBEQueryKeys() {
        return (Set<String>) autoMaskingBEQueryKeys.getValue(this, featureDelegates[13]);
    }

    @Override
    public boolean getNetworkInterceptionEnabled() {
        return isSdkFeatureEnabled();
    }

    @Override
    public boolean getNetworkInterceptionV2Enabled() {
        // V2 is off whenever the SDK feature is off, even if the stored V2 percentage is enabled.
        return getNetworkInterceptionEnabled() && isV2InterceptionFeatureAvailable();
    }

    @Override
    public boolean getShouldCaptureNetworkBodyLogs() {
        return isNetworkLogBodyEnabledBySDK() && isNetworkLogBodyEnabledByBE();
    }

    @Override
    public boolean getV2GqlFeatureAvailable() {
        return (Boolean) v2GqlFeatureAvailable.getValue(this, featureDelegates[9]);
    }

    @Override
    public int getV2GrpcInterceptorBEState() {
        return ((Number) v2GrpcInterceptorBEState.getValue(this, featureDelegates[8])).intValue();
    }

    @Override
    public Set<String> getV2InstabugSanitizationQueryParams() {
        return (Set<String>) v2InstabugSanitizationQueryParams.getValue(this, featureDelegates[11]);
    }

    @Override
    public boolean getV2ManualSanitizationAvailable() {
        return (Boolean) v2ManualSanitizationAvailable.getValue(this, featureDelegates[10]);
    }

    @Override
    public boolean getV2ManualSanitizationEnabled() {
        // Manual sanitization needs V2 fully enabled, not just its own stored availability.
        return getNetworkInterceptionV2Enabled() && getV2ManualSanitizationAvailable();
    }

    @Override
    public long getV2MaxAllowedBodySizeBytes() {
        return ((Number) v2MaxAllowedBodySizeBytes.getValue(this, featureDelegates[5])).longValue();
    }

    @Override
    public int getV2OkHttpInterceptorBEState() {
        return ((Number) v2OkHttpInterceptorBEState.getValue(this, featureDelegates[6])).intValue();
    }

    @Override
    public int getV2UrlConnectionInterceptorBEState() {
        return ((Number) v2UrlConnectionInterceptorBEState.getValue(this, featureDelegates[7])).intValue();
    }

    @Override
    public boolean isAttachingCapturedW3CExternalTraceIdEnabled() {
        // Both attaching checks need their own availability flag plus the shared W3C percentage,
        // so a zero percentage turns both off.
        return isAttachingCapturedW3CExternalTraceIdFeatureAvailable() && isW3CNetworkExternalTraceIdEnabled();
    }

    @Override
    public boolean isAttachingCapturedW3CExternalTraceIdFeatureAvailable() {
        return (Boolean) capturedW3CAttachingAvailable.getValue(this, featureDelegates[4]);
    }

    @Override
    public boolean isAttachingGeneratedW3CExternalTraceIdEnabled() {
        return isAttachingGeneratedW3CExternalTraceIdFeatureAvailable() && isW3CNetworkExternalTraceIdEnabled();
    }

    @Override
    public boolean isAttachingGeneratedW3CExternalTraceIdFeatureAvailable() {
        return (Boolean) generatedW3CAttachingAvailable.getValue(this, featureDelegates[3]);
    }

    @Override
    public boolean isAutoMaskingAvailable() {
        PercentageFeature autoMaskingPercentage = getAutoMaskingPercentage();
        // With no stored feature this reports false, the opposite of V2 availability, which treats
        // a missing feature as available.
        return autoMaskingPercentage != null ? autoMaskingPercentage.isEnabled() : false;
    }

    @Override
    public boolean isAutoMaskingEnabled() {
        // The SDK owner can only narrow this: a false SDK flag turns auto-masking off, but a true
        // one cannot enable it without availability.
        return isAutoMaskingAvailable() && isAutoMaskingSDKEnabled();
    }

    @Override
    public boolean isAutoMaskingSDKEnabled() {
        return autoMaskingSDKEnabled;
    }

    @Override
    public boolean isNetworkLogBodyEnabledByBE() {
        return (Boolean) networkLogBodyEnabledByBE.getValue(this, featureDelegates[14]);
    }

    @Override
    public boolean isNetworkLogBodyEnabledBySDK() {
        return networkLogBodyEnabledBySDK;
    }

    @Override
    public boolean isV1InterceptorEnabled(int type) {
        // V1 stays on when V2 is off as a whole, or when the given state lacks bit 1. With V2 on,
        // a state of 6 (body bits only) keeps V1 and 7 turns it off. While the SDK feature is
        // enabled, exactly one of this method and isV2InterceptorEnabled returns true for any
        // type.
        return getNetworkInterceptionEnabled() && (!getNetworkInterceptionV2Enabled() || !BitFlags.hasFlag(type, 1));
    }

    @Override
    public boolean isV2InterceptionFeatureAvailable() {
        // Considered available when no feature is stored
        PercentageFeature v2InterceptionPercentage = getV2InterceptionPercentage();
        return v2InterceptionPercentage != null ? v2InterceptionPercentage.isEnabled() : true;
    }

    @Override
    public boolean isV2InterceptorEnabled(int type) {
        // The mirror image of the V1 check: V2 needs V2 enabled as a whole and bit 1 in the given
        // state.
        return getNetworkInterceptionV2Enabled() && BitFlags.hasFlag(type, 1);
    }

    @Override
    public boolean isW3CNetworkExternalTraceIdEnabled() {
        PercentageFeature w3cNetworkExternalTraceIdPercentage = getW3CNetworkExternalTraceIdPercentage();
        // A missing stored feature turns the W3C trace ID off, and with it both attaching checks.
        return w3cNetworkExternalTraceIdPercentage != null ? w3cNetworkExternalTraceIdPercentage.isEnabled() : false;
    }

    @Override
    public void reset() {
        // Also clears the sanitization flags through resetV2InterceptionFlags; the body size limit
        // and the two in-memory SDK flags are not touched.
        this.resetV2InterceptionFlags();
        this.w3cNetworkExternalTraceIdPercentage.clear();
        this.generatedW3CAttachingAvailable.clear();
        this.capturedW3CAttachingAvailable.clear();
        this.networkLogBodyEnabledByBE.clear();
        resetAutoMasking();
    }

    @Override
    public void resetAutoMasking() {
        // Clears the percentage and both key sets together, the same group the parser writes when
        // sdk_automasking exists.
        autoMaskingPercentage.clear();
        autoMaskingBEQueryKeys.clear();
        autoMaskingBEHeaderKeys.clear();
    }

    @Override
    public void resetV2InterceptionFlags() {
        // Sanitization is cleared as part of V2, matching the parser, where sanitization sits
        // inside an_network_v2.
        this.resetV2SanitizationFlags();
        this.v2InterceptionPercentage.clear();
        this.v2OkHttpInterceptorBEState.clear();
        this.v2UrlConnectionInterceptorBEState.clear();
        this.v2GrpcInterceptorBEState.clear();
        this.v2GqlFeatureAvailable.clear();
    }

    @Override
    public void resetV2SanitizationFlags() {
        this.v2ManualSanitizationAvailable.clear();
        this.v2InstabugSanitizationQueryParams.clear();
    }

    @Override
    public void setAttachingCapturedW3CExternalTraceIdFeatureAvailable(boolean isAvailable) {
        capturedW3CAttachingAvailable.setValue(this, featureDelegates[4], isAvailable);
    }

    @Override
    public void setAttachingGeneratedW3CExternalTraceIdFeatureAvailable(boolean value) {
        generatedW3CAttachingAvailable.setValue(this, featureDelegates[3], value);
    }

    @Override
    public void setAutoMaskingBEHeaderKeys(Set<String> keys) {
        autoMaskingBEHeaderKeys.setValue(this, featureDelegates[12], keys);
    }

    @Override
    public void setAutoMaskingBEQueryKeys(Set<String> keys) {
        autoMaskingBEQueryKeys.setValue(this, featureDelegates[13], keys);
    }

    @Override
    public void setAutoMaskingFeatureAvailabilityPercentage(double percentage) {
        // Copies the stored feature through toJson and fromJson into a new instance, resolves the
        // percentage on that copy, and then writes it back. With nothing stored, it resolves a
        // blank feature.
        PercentageFeature percentageFeature = new PercentageFeature();
        PercentageFeature autoMaskingPercentage = getAutoMaskingPercentage();
        if (autoMaskingPercentage != null) {
            percentageFeature.fromJson(autoMaskingPercentage.toJson());
        }
        PercentageFeatureExtKt.resolvePercentages(percentageFeature, percentage);
        setAutoMaskingPercentage(percentageFeature);
    }

    @Override
    public void setAutoMaskingSDKEnabled(boolean value) {
        // Only updates the in-memory field; the change is not persisted and holds for this
        // instance alone.
        autoMaskingSDKEnabled = value;
    }

    @Override
    public void setNetworkLogBodyEnabledByBE(boolean isEnabled) {
        networkLogBodyEnabledByBE.setValue(this, featureDelegates[14], isEnabled);
    }

    @Override
    public void setNetworkLogBodyEnabledBySDK(boolean isEnabled) {
        // In-memory only; the stored backend flag is kept separately and combined in
        // getShouldCaptureNetworkBodyLogs.
        networkLogBodyEnabledBySDK = isEnabled;
    }

    @Override
    public void setV2GqlFeatureAvailable(boolean value) {
        v2GqlFeatureAvailable.setValue(this, featureDelegates[9], value);
    }

    @Override
    public void setV2GrpcInterceptorBEState(int state) {
        v2GrpcInterceptorBEState.setValue(this, featureDelegates[8], state);
    }

    @Override
    public void setV2InstabugSanitizationQueryParams(Set<String> keys) {
        v2InstabugSanitizationQueryParams.setValue(this, featureDelegates[11], keys);
    }

    @Override
    public void setV2InterceptionFeatureAvailabilityPercentage(double percentage) {
        // Unlike the auto-masking setter, this resolves the stored instance in place before
        // writing it back. With nothing stored, the stored value stays null.
        PercentageFeature v2InterceptionPercentage = getV2InterceptionPercentage();
        if (v2InterceptionPercentage != null) {
            PercentageFeatureExtKt.resolvePercentages(v2InterceptionPercentage, percentage);
        } else {
            v2InterceptionPercentage = null;
        }
        setV2InterceptionPercentage(v2InterceptionPercentage);
    }

    @Override
    public void setV2ManualSanitizationAvailable(boolean value) {
        v2ManualSanitizationAvailable.setValue(this, featureDelegates[10], value);
    }

    @Override
    public void setV2MaxAllowedBodySizeBytes(long value) {
        v2MaxAllowedBodySizeBytes.setValue(this, featureDelegates[5], value);
    }

    @Override
    public void setV2OkHttpInterceptorBEState(int state) {
        v2OkHttpInterceptorBEState.setValue(this, featureDelegates[6], state);
    }

    @Override
    public void setV2UrlConnectionInterceptorBEState(int state) {
        v2UrlConnectionInterceptorBEState.setValue(this, featureDelegates[7], state);
    }

    @Override
    public void setW3CNetworkExternalTraceIdFeatureAvailabilityPercentage(double feature) {
        // Same in-place pattern as the V2 percentage setter, using descriptor index 0.
        PercentageFeature w3cNetworkExternalTraceIdPercentage = getW3CNetworkExternalTraceIdPercentage();
        if (w3cNetworkExternalTraceIdPercentage != null) {
            PercentageFeatureExtKt.resolvePercentages(w3cNetworkExternalTraceIdPercentage, feature);
        } else {
            w3cNetworkExternalTraceIdPercentage = null;
        }
        setW3CNetworkExternalTraceIdPercentage(w3cNetworkExternalTraceIdPercentage);
    }

    static {
        // The position in this array is the index each accessor uses: 0 W3C percentage, 1
        // auto-masking percentage, 2 V2 percentage, 3 generated attaching, 4 captured attaching, 5
        // body size, 6 OkHttp, 7 URL connection, 8 gRPC, 9 GQL, 10 manual sanitization, 11
        // sanitization params, 12 header keys, 13 query keys, 14 log body.
        featureDelegates = new KProperty[]{
                Reflection.property1(new PropertyReference1Impl(PreferencesNetworkInterceptionConfigurationProvider.class,
                        "w3CNetworkExternalTraceIdPercentageFeature",
                        "getW3CNetworkExternalTraceIdPercentageFeature()Lai/belmetor/library/percentagefeatures/PercentageFeature;", 0)),
                Reflection.property1(new PropertyReference1Impl(PreferencesNetworkInterceptionConfigurationProvider.class,
                        "autoMaskingPercentageFeature",
                        "getAutoMaskingPercentageFeature()Lai/belmetor/library/percentagefeatures/PercentageFeature;", 0)),
                Reflection.property1(new PropertyReference1Impl(PreferencesNetworkInterceptionConfigurationProvider.class,
                        "v2InterceptionPercentageFeature",
                        "getV2InterceptionPercentageFeature()Lai/belmetor/library/percentagefeatures/PercentageFeature;", 0)),
                Reflection.property1(new PropertyReference1Impl(PreferencesNetworkInterceptionConfigurationProvider.class,
                        "isAttachingGeneratedW3CExternalTraceIdFeatureAvailable",
                        "isAttachingGeneratedW3CExternalTraceIdFeatureAvailable()Z", 0)),
                Reflection.property1(new PropertyReference1Impl(PreferencesNetworkInterceptionConfigurationProvider.class,
                        "isAttachingCapturedW3CExternalTraceIdFeatureAvailable",
                        "isAttachingCapturedW3CExternalTraceIdFeatureAvailable()Z", 0)),
                Reflection.property1(new PropertyReference1Impl(PreferencesNetworkInterceptionConfigurationProvider.class,
                        "v2MaxAllowedBodySizeBytes", "getV2MaxAllowedBodySizeBytes()J", 0)),
                Reflection.property1(new PropertyReference1Impl(PreferencesNetworkInterceptionConfigurationProvider.class,
                        "v2OkHttpInterceptorBEState", "getV2OkHttpInterceptorBEState()I", 0)),
                Reflection.property1(new PropertyReference1Impl(PreferencesNetworkInterceptionConfigurationProvider.class,
                        "v2UrlConnectionInterceptorBEState",
                        "getV2UrlConnectionInterceptorBEState()I", 0)),
                Reflection.property1(new PropertyReference1Impl(PreferencesNetworkInterceptionConfigurationProvider.class,
                        "v2GrpcInterceptorBEState", "getV2GrpcInterceptorBEState()I", 0)),
                Reflection.property1(new PropertyReference1Impl(PreferencesNetworkInterceptionConfigurationProvider.class,
                        "v2GqlFeatureAvailable", "getV2GqlFeatureAvailable()Z", 0)),
                Reflection.property1(new PropertyReference1Impl(PreferencesNetworkInterceptionConfigurationProvider.class,
                        "v2ManualSanitizationAvailable", "getV2ManualSanitizationAvailable()Z",
                        0)),
                Reflection.property1(new PropertyReference1Impl(PreferencesNetworkInterceptionConfigurationProvider.class,
                        "v2InstabugSanitizationQueryParams",
                        "getV2InstabugSanitizationQueryParams()Ljava/util/Set;", 0)),
                Reflection.property1(new PropertyReference1Impl(PreferencesNetworkInterceptionConfigurationProvider.class,
                        "autoMaskingBEHeaderKeys", "getAutoMaskingBEHeaderKeys()Ljava/util/Set;",
                        0)),
                Reflection.property1(new PropertyReference1Impl(PreferencesNetworkInterceptionConfigurationProvider.class,
                        "autoMaskingBEQueryKeys", "getAutoMaskingBEQueryKeys()Ljava/util/Set;",
                        0)),
                Reflection.property1(new PropertyReference1Impl(PreferencesNetworkInterceptionConfigurationProvider.class,
                        "isNetworkLogBodyEnabledByBE", "isNetworkLogBodyEnabledByBE()Z", 0))
        };
    }
}
