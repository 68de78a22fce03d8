package unnamed;

/**
 * An asynchronous operation named by a tag. execute starts it; the result reaches the success
 * callback, a failure the error callback. A cancelled operation delivers nothing.
 */
public abstract class Callbacks<T> {

    public interface SuccessCallback<T> {
        void onSuccess(T result);
    }

    public interface ErrorCallback<E> {
        void onError(E error);
    }

    public interface FailureCallback<E> extends ErrorCallback<E> {
        void handleFailure(E error);

        @Override
        default void onError(E error) {
            handleFailure(error);
        }
    }

    public final String tag;
    public volatile boolean cancelled;
    public volatile boolean finished;

    public Callbacks(String tag) {
        this.tag = tag;
    }

    public abstract void execute(SuccessCallback<T> successCallback, ErrorCallback errorCallback);

    public String getTag() {
        return tag;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void finish() {
        finished = true;
    }
}
