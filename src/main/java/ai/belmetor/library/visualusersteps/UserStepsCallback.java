package ai.belmetor.library.visualusersteps;

/** Receives user steps that a cross-platform layer (its own UI toolkit) reports. */
public interface UserStepsCallback {
    void onUserStep(String screenName, String label, String title, String text);
}
