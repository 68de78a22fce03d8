package ai.belmetor.library.screenshot.instacapture;

/**
 * A MaskingException represents any internal error that could be thrown at the masking step of the capturing process.
 */
public final class MaskingException extends Exception {

    /**
     * Wraps the masking error as its cause. It is reported to the listener through
     * onCapturingFailure.
     */
    public MaskingException(String message, Throwable cause) {
        super(message, cause);
    }
}
