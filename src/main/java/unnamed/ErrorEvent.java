package unnamed;

/** A LiveData value meant to be acted on once, such as a message to show. */
public class ErrorEvent<T> {
    private final T value;
    private boolean handled;

    public ErrorEvent(T value) {
        this.value = value;
    }

    /** Returns whether the event was handled before, and marks it handled. */
    public boolean isHandled() {
        boolean wasHandled = handled;
        handled = true;
        return wasHandled;
    }

    public T getValue() {
        return value;
    }
}
