/*
 * Maps a WelcomeMessage.State to a fixed int code: BETA gives 1, DISABLED gives 2, and every other
 * state gives 0.
 */
package ai.belmetor.library.ui.onboarding.utils;

import ai.belmetor.library.ui.onboarding.WelcomeMessage;

public abstract class OnboardingStateUtils {
    public final static int STATE_UNKNOWN = 0;
    public final static int STATE_BETA = 1;
    public final static int STATE_DISABLED = 2;


    /**
     * A null state makes the enum switch throw a NullPointerException instead of returning
     * STATE_UNKNOWN.
     */
    public static int toStateCode(WelcomeMessage.State state) {
        switch (state) {
            case BETA:
                return STATE_BETA;
            case DISABLED:
                return STATE_DISABLED;
            default:
                return STATE_UNKNOWN;
        }
    }
}
