/*
 * Whether the SDK as a whole is on or off at runtime.
 */
package ai.belmetor.library;

public enum BelmetorState {
    ENABLED, DISABLED
}
