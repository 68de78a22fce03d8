package unnamed;

/**
 * Forwards the value of an event to {@link #onValue(Object)} unless the event was already handled.
 */
public abstract class EventObserver implements androidx.lifecycle.Observer {

    @Override
    public void accept(Object result) {
        // Any value that is not an ErrorEvent fails here with a ClassCastException.
        acceptResult((ErrorEvent) result);
    }

    public abstract void onValue(Object value);

    public void acceptResult(ErrorEvent result) {
        if (!result.isHandled()) {
            onValue(result.getValue());
        }
    }
}
