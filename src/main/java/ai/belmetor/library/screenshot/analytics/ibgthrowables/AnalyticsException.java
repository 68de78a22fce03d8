package ai.belmetor.library.screenshot.analytics.ibgthrowables;

/**
 * Checked exception whose message and cause are passed unchanged to Exception.
 */
public final class AnalyticsException extends Exception {
    /**
     * AnalyticsException Constructor
     *
     * @param cause for the thrown exception
     */
  public AnalyticsException(String message, Throwable cause) {
        super(message, cause);
    }
}
