package unnamed;

/**
 * A failed request or operation against a remote service or the local database.
 */
public class ApiError extends Exception {

    public ApiError(String message) {
        super(message);
    }

    public ApiError(String message, Throwable cause) {
        super(message, cause);
    }

    public ApiError(Throwable cause) {
        super(cause);
    }
}
