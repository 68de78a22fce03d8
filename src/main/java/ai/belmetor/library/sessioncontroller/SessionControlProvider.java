/*
 * Gives callers a SessionControl without naming its class; getSessionControl always returns the
 * shared manual session control instance.
 */
package ai.belmetor.library.sessioncontroller;

public final class SessionControlProvider {

    private SessionControlProvider() {
    }

    public static final SessionControlProvider instance = new SessionControlProvider();

    public static SessionControl getSessionControl() {
        return ManualSessionControl.instance;
    }
}
