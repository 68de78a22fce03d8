/*
 * Checked exception carrying a message and, optionally, an underlying cause.
 */
package unnamed;

public class CoreException extends Exception {

    public CoreException(String message, Throwable cause) {
        super(message, cause);
    }

    public CoreException(String message) {
        super(message);
    }
}
