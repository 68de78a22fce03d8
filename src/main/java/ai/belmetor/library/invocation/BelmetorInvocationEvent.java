/*
 * The events that can invoke the SDK, plus NONE.
 */
package ai.belmetor.library.invocation;

public enum BelmetorInvocationEvent {
    NONE, SHAKE, FLOATING_BUTTON, SCREENSHOT, TWO_FINGER_SWIPE_LEFT
}
