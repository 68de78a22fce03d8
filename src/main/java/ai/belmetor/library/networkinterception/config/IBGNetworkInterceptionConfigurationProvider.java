package ai.belmetor.library.networkinterception.config;

import java.util.Set;

/**
 * A provider for the SDK internal configurations that are applied from remote configurations received from the dashboard
 * to determine which version of network interception should be enabled. Network Interception V2 should be available before
 * the network interception V2 can be enabled.
 */
public interface IBGNetworkInterceptionConfigurationProvider {
    /**
     * Gets auto-masking header keys from the backend configuration.
     *
     * @return a set containing the header keys for auto-masking.
     */
    Set<String> getAutoMaskingBEHeaderKeys();

    /**
     * Gets auto-masking query keys from the backend configuration.
     *
     * @return a set containing the query keys for auto-masking.
     */
    Set<String> getAutoMaskingBEQueryKeys();

    /** Gets the state of Network Interception enablement, based on the SDK feature state. */
    boolean getNetworkInterceptionEnabled();

    /**
     * Gets the state of Network Interception V2 enablement, result of (Network Interception state && Network Interception V2
     * availability).
     */
    boolean getNetworkInterceptionV2Enabled();

    /**
     * Determines whether the network bodies should be captured, result of (SDK owner's state && backend's state).
     */
    boolean getShouldCaptureNetworkBodyLogs();

    /** Gets dashboard's an_network_v2 gql_enabled config value. */
    boolean getV2GqlFeatureAvailable();

    /**
     * Gets the bit flags state of the gRPC interceptor as parsed from the backend configs.
     *
     * @return the formatted bitCode state of gRPC interceptor.
     */
    int getV2GrpcInterceptorBEState();

    /** Gets the query keys that should always be sanitized. */
    Set<String> getV2InstabugSanitizationQueryParams();

    /** Gets a boolean indicating if manual sanitization is available based on dashboard's an_network_v2/sanitization/man_enabled. */
    boolean getV2ManualSanitizationAvailable();

    /** Gets a boolean indicating if manual sanitization is enabled, result of Network Interception V2 state && Manual sanitization availability. */
    boolean getV2ManualSanitizationEnabled();

    /**
     * Gets the max allowed Request/Response Body size for interception V2.
     *
     * @return the max allowed body size.
     */
    long getV2MaxAllowedBodySizeBytes();

    /**
     * Gets the bit flags state of the OkHttp interceptor as parsed from the backend configs.
     *
     * @return the formatted bitCode state of OkHttp interceptor.
     */
    int getV2OkHttpInterceptorBEState();

    /**
     * Gets the bit flags state of the Url Connection interceptor as parsed from the backend configs.
     *
     * @return the formatted bitCode state of Url Connection interceptor.
     */
    int getV2UrlConnectionInterceptorBEState();

    /**
     * Returns whether attaching the captured External Trace ID is enabled, the result of:
     * "isAttachingCapturedW3CExternalTraceIdFeatureAvailable && isW3CNetworkExternalTraceIdEnabled"
     */
    boolean isAttachingCapturedW3CExternalTraceIdEnabled();

    /** Returns if the feature to capture the External Trace ID from headers and attach it is available */
    boolean isAttachingCapturedW3CExternalTraceIdFeatureAvailable();

    /**
     * Returns whether or not the feature to generate the External Trace ID and attach it to headers is enabled, the result of:
     * "isAttachingGeneratedW3CExternalTraceIdFeatureAvailable && isW3CNetworkExternalTraceIdEnabled"
     */
    boolean isAttachingGeneratedW3CExternalTraceIdEnabled();

    /** Returns if the feature to generate the External Trace ID and attach it to headers is available */
    boolean isAttachingGeneratedW3CExternalTraceIdFeatureAvailable();

    /**
     * Gets whether auto-masking is available based on its feature percentage.
     *
     * @return true if the feature percentage is enabled, otherwise false.
     */
    boolean isAutoMaskingAvailable();

    /**
     * Gets whether auto-masking is enabled, always return false when {@link #isAutoMaskingAvailable()} returns false.
     *
     * @return true if {@link #isAutoMaskingAvailable()} returns true and SDK owner enabled auto-masking from
     * {@link #setAutoMaskingSDKEnabled(boolean)}, otherwise false.
     */
    boolean isAutoMaskingEnabled();

    /**
     * Gets whether SDK owner enabled auto-masking or not, default is true.
     *
     * @return true if SDK owner enabled auto-masking, otherwise false.
     */
    boolean isAutoMaskingSDKEnabled();

    /** Indicates whether capturing the network bodies is enabled by the backend */
    boolean isNetworkLogBodyEnabledByBE();

    /**
     * Determines if the SDK owner has turned off capturing the network bodies. By default, it is set to true which means we
     * need the network bodies.
     */
    boolean isNetworkLogBodyEnabledBySDK();

    /**
     * Determines if a certain interceptor type is allowed for interception, the method covers the following details:
     *
     * <p>
     * 1. If network interception is enabled by checking {@link #getNetworkInterceptionEnabled()}.
     *
     * <p>
     * 2. If Interceptor V2 is enabled for this type so V1 should be disabled
     *
     * @param type to check whether it's allowed to be used or not
     * @return true if the network interceptor type is allowed for interception, returns false otherwise.
     */
    boolean isV1InterceptorEnabled(int type);

    /**
     * Represents if the network interception V2 feature is available, it is considered available when no feature is stored.
     */
    boolean isV2InterceptionFeatureAvailable();

    /**
     * Determines if a certain interceptor type is allowed to be used for interception, the method covers the following details:
     *
     * <p>
     * 1. If Interceptor V2 is enabled by checking {@link #getNetworkInterceptionV2Enabled()}.
     *
     * <p>
     * 2. If the interceptor type has the enabled flag.
     *
     * @param type to check whether it's allowed to be used or not
     * @return true if the network interceptor type is allowed for interception, returns false otherwise.
     */
    boolean isV2InterceptorEnabled(int type);

    /**
     * Determines whether the external trace ID is enabled based on its distribution percentage.
     */
    boolean isW3CNetworkExternalTraceIdEnabled();

    /**
     * Resetting the Network Interception configurations.
     */
    void reset();

    /** Resetting automasking configurations. */
    void resetAutoMasking();

    /** Resetting the Network Interception V2 configurations. */
    void resetV2InterceptionFlags();

    /** Resetting the Network Interception V2 configurations related to Sanitization. */
    void resetV2SanitizationFlags();

    /**
     * Sets whether capturing w3c external trace id feature is available to use or not. typically used from {@link
     * NetworkInterceptionConfigParser}
     *
     * @param isAvailable to indicate if the capturing w3c external trace id is available to use or not
     */
    void setAttachingCapturedW3CExternalTraceIdFeatureAvailable(boolean isAvailable);

    /**
     * Sets whether generating and attaching w3c external trace id feature is available or not.
     *
     * <p>
     * typically used from {@link NetworkInterceptionConfigParser}
     *
     * @param value to indicate if the generating and attaching w3c external trace id feature is available or not
     */
    void setAttachingGeneratedW3CExternalTraceIdFeatureAvailable(boolean value);

    /**
     * Sets the BE header keys for auto-masking feature.
     *
     * @param keys set of header keys to be used for auto-masking.
     */
    void setAutoMaskingBEHeaderKeys(Set<String> keys);

    /**
     * Sets the BE query keys for auto-masking feature.
     *
     * @param keys set of query keys to be used for auto-masking.
     */
    void setAutoMaskingBEQueryKeys(Set<String> keys);

    /**
     * Sets the availability percentage of the auto-masking feature.
     *
     * @param percentage the percentage to be resolved into the auto-masking feature
     */
    void setAutoMaskingFeatureAvailabilityPercentage(double percentage);

    /**
     * Sets the SDK-level auto-masking enablement state.
     *
     * <p>
     * This flag can be set by the SDK owner to enable or disable the auto-masking feature. When disabled, the {@link
     * #isAutoMaskingEnabled()} method will return false regardless of other settings.
     *
     * @param value true to enable auto-masking, false to disable
     */
    void setAutoMaskingSDKEnabled(boolean value);

    /**
     * Sets whether Network Logs body capturing is enabled / disabled at a back end level.
     *
     * @param logEnabled to identify if the value received from the dashboard is enabled / disabled.
     */
    void setNetworkLogBodyEnabledByBE(boolean logEnabled);

    /**
     * Sets whether Network Logs body capturing is enabled or disabled at an SDK level. By default, it will be set to true
     * which means the network bodies are needed.
     *
     * @param logEnabled to indicate if the network bodies should be captured from the SDK owner.
     */
    void setNetworkLogBodyEnabledBySDK(boolean logEnabled);

    /**
     * Sets dashboard's an_network_v2 gql_enabled config value.
     */
    void setV2GqlFeatureAvailable(boolean value);

    /**
     * Sets the new value of {@link #getV2GrpcInterceptorBEState()} representing the enabled state of the interceptor.
     *
     * @param state the formatted network interceptor state.
     */
    void setV2GrpcInterceptorBEState(int state);

    /**
     * Sets the Sanitization query keys that should always be masked if they existed on the URL query part as Query Params.
     *
     * @param keys the query keys to be masked.
     */
    void setV2InstabugSanitizationQueryParams(Set<String> keys);

    /**
     * Resolves the Network Interception V2 feature percentage with the passed percentage, and set it so it can be
     * indicated based on {@link #getNetworkInterceptionV2Enabled()}
     *
     * @param percentage to be resolved to set in the feature itself
     */
    void setV2InterceptionFeatureAvailabilityPercentage(double percentage);

    /**
     * Sets the Sanitization Manual Sanitization API availability.
     *
     * @param value the new state of the manual sanitization availability.
     */
    void setV2ManualSanitizationAvailable(boolean value);

    /**
     * Sets the max allowed Request/Response Body size.
     *
     * @param value is equal to 10KB by default.
     */
    void setV2MaxAllowedBodySizeBytes(long value);

    /**
     * Sets the new value of {@link #getV2OkHttpInterceptorBEState()} representing the enabled state of the OkHttp interceptor.
     *
     * @param state the formatted network interceptor state.
     */
    void setV2OkHttpInterceptorBEState(int state);

    /**
     * Sets the new value of {@link #getV2UrlConnectionInterceptorBEState()} representing the enabled state of the interceptor.
     *
     * @param state the formatted network interceptor state.
     */
    void setV2UrlConnectionInterceptorBEState(int state);

    /**
     * Sets the availability percentage of the W3C external trace ID feature, from the network_config
     * w3c_external_trace_id_enabled setting.
     *
     * @param feature the feature percentage extracted from w3c_external_trace_id_enabled
     */
    void setW3CNetworkExternalTraceIdFeatureAvailabilityPercentage(double feature);
}
