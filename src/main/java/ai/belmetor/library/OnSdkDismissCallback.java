/*
 * Marker callback type for when the SDK is dismissed; it declares no methods.
 */
package ai.belmetor.library;

public interface OnSdkDismissCallback {
}
