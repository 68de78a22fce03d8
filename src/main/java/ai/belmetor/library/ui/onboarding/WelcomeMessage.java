/*
 * A holder that can't be instantiated, for the three welcome message states.
 */
package ai.belmetor.library.ui.onboarding;

public final class WelcomeMessage {

    private WelcomeMessage() {
    }

    public enum State {
        LIVE, BETA, DISABLED
    }
}
