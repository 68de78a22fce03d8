/*
 * An IOException that keeps the HTTP status code and appends it to the message, so code 404 with
 * "Timeout" reads "Timeout, status code: 404".
 */
package unnamed;

import java.io.IOException;

public final class HttpException extends IOException {
    public final int statusCode;

    public HttpException(String error, int statusCode) {
        this(error, statusCode, null);
    }

    /**
     * Uses a fixed generic message.
     */
    public HttpException(int statusCode) {
        this("Http request failed", statusCode);
    }

    public HttpException(String detailMessage, int statusCode, Throwable throwable) {
        super(detailMessage + ", status code: " + statusCode, throwable);
        this.statusCode = statusCode;
    }
}
