/*
 * Checked exception for feed loading failures that carries an ErrorType and an HTTP status code.
 * Every constructor funnels into the four-argument one, and those without a code store 0 in
 * httpCode. The message and cause default to null.
 */
package unnamed;

public class FeedException extends Exception {

    public final ErrorType errorType;
    public final int httpCode;

    public FeedException(ErrorType errorType) {
        this(errorType, 0);
    }

    public FeedException(ErrorType errorType, String message) {
        this(errorType, 0, message, null);
    }

    public FeedException(ErrorType errorType, Exception cause) {
        this(errorType, 0, null, cause);
    }

    public FeedException(ErrorType errorType, int httpCode) {
        this(errorType, httpCode, null, null);
    }

    public FeedException(ErrorType errorType, int httpCode, String message, Exception cause) {
        super(message, cause);
        this.errorType = errorType;
        this.httpCode = httpCode;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public static enum ErrorType {
        NETWORK,
        BAD_FEED_URL,
        BAD_HTTP_CODE,
        HTML_CONTENT,
        BAD_CONTENT,
        UNKNOWN
    }
}
