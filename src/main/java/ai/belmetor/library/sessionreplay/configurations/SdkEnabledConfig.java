/*
 * Declares a read-write switch for whether the SDK is enabled.
 */
package ai.belmetor.library.sessionreplay.configurations;

public interface SdkEnabledConfig {
    void setSdkEnabled(boolean sdkEnabled);

    boolean isSdkEnabled();
}
