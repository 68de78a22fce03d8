package ai.belmetor.library;

/**
 * Marks the SDK's own activities, which the SDK leaves out of the app's screen tracking.
 */
public interface _InstabugActivity {
}
