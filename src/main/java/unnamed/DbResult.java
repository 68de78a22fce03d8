package unnamed;

/**
 * The outcome of a database or repository call: the data on success, the error on failure.
 */
public final class DbResult<T> {
    public final T data;
    public final Throwable error;

    public DbResult(T data, Throwable error) {
        this.data = data;
        this.error = error;
    }

    public static <T> DbResult<T> success(T data) {
        return new DbResult<>(data, null);
    }

    public static <T> DbResult<T> failure(Throwable error) {
        return new DbResult<>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public T getData() {
        return data;
    }

    public Throwable getError() {
        return error;
    }
}
