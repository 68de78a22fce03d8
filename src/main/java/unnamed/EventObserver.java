package unnamed;

/**
 * Forwards the value of an event to {@link #onValue(Object)} unless the event was already handled.
 */
public abstract class EventObserver<T> implements androidx.lifecycle.Observer<ErrorEvent<T>> {

    @Override
    public void onChanged(ErrorEvent<T> result) {
        // Any value that is not an ErrorEvent fails here with a ClassCastException.
        acceptResult(result);
    }

    public abstract void onValue(T value);

    public void acceptResult(ErrorEvent<T> result) {
        if (!result.isHandled()) {
            onValue(result.getValue());
        }
    }
}
