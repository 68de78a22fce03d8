/*
 * Callback that the core facade reads from SdkConfig, for when the SDK is invoked.
 */
package ai.belmetor.library;

public interface OnSdkInvokedCallback {
    void onSdkInvoked();
}
