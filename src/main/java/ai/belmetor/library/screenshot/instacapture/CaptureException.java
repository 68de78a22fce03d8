/*
 * Checked exception with a message and cause, reported to capture callbacks on failure.
 */
package ai.belmetor.library.screenshot.instacapture;

public final class CaptureException extends Exception {
    public CaptureException(String message, Throwable cause) {
        super(message, cause);
    }
}
