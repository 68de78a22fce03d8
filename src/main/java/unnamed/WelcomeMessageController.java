package unnamed;

/**
 * Opens the welcome message: on its own after the SDK starts, or in a given state.
 */
public interface WelcomeMessageController {
    void showOnboardingIfNeeded();

    void showWelcomeMessage(int welcomeState);
}
