/*
 * Unchecked exception that wraps an underlying cause with a message.
 */
package ai.belmetor.library.networkv2.execptions;

public final class NetworkException extends RuntimeException {
    public NetworkException(Throwable cause, String message) {
        super(message, cause);
    }
}
