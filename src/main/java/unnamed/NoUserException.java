package unnamed;

/**
 * Thrown when a per-user document is needed but no Firebase user is signed in.
 */
public class NoUserException extends RuntimeException {
    public NoUserException(String message) {
        super(message);
    }
}
