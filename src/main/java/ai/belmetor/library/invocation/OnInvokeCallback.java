/*
 * A callback with no arguments, run when an invocation happens.
 */
package ai.belmetor.library.invocation;

public interface OnInvokeCallback {
    void onInvoke();
}
