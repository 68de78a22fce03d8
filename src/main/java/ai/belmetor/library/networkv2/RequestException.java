/*
 * Exception carrying the numeric request code alongside an optional message.
 */
package ai.belmetor.library.networkv2;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class RequestException extends java.lang.Exception {
    private final int requestCode;

    public RequestException(int requestCode, java.lang.String message) {
        super(message);
        this.requestCode = requestCode;
    }

    // Uses an empty message when bit 2 of the mask is set
    public RequestException(int requestCode, java.lang.String message, int mask, DefaultConstructorMarker marker) {
        this(requestCode, (mask & 2) != 0 ? "" : message);
    }

    public final int getRequestCode() {
        return requestCode;
    }

    @Override
    public java.lang.String toString() {
        // The message part appears only when it is non-null and non-empty, so code 404 with "x"
        // prints "RequestException(requestCode = 404, message= x) " and an empty message prints
        // just the code.
        return "RequestException(requestCode = " + requestCode + ((getMessage() != null && getMessage().length() != 0) ? ", message= " + getMessage() : "") + ") ";
    }
}
