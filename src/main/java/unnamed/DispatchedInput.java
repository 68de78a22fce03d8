/*
 * Drives one input's event stream through an InputDispatcher. begin opens the stream, notifyUpdate
 * passes events only while it is open, and finish or cancel close it and clear started, so the
 * input can begin again. When no dispatcher is set, every one of these calls reports an error and
 * does nothing. attach, setActive and dispatch only forward to hooks that subclasses override.
 */
package unnamed;

/**
 * Base class for inputs that send their events to an {@link InputDispatcher}.
 */
public abstract class DispatchedInput {

    public InputDispatcher dispatcher;
    /**
     * True between begin and finish or cancel; it blocks a second begin and lets updates through.
     */
    public boolean started;

    public final void finish() {
        InputDispatcher dispatch = dispatcher;
        if (dispatch != null) {
            if (!started) {
                // pass a null event when finishing an un-started stream of events
                dispatch.sendEvent(this, -1, null);
            }
            // The close call always follows the null start, so the dispatcher sees a start before
            // every finish or cancel.
            dispatch.finishInput(this, -1);
            started = false;
        } else {
            Diagnostics.error("This input is not added to any dispatcher.");
        }
    }

    public final void cancel() {
        InputDispatcher dispatch = dispatcher;
        if (dispatch != null) {
            if (!started) {
                // pass a null event when canceling an un-started stream of events
                dispatch.sendEvent(this, -1, null);
            }
            dispatch.cancelInput(this, -1);
            started = false;
        } else {
            Diagnostics.error("This input is not added to any dispatcher.");
        }
    }

    public final void notifyUpdate(h45 event) {
        InputDispatcher dispatch = dispatcher;
        if (dispatch != null) {
            if (started) {
                dispatch.updateEvent(this, -1, event);
            }
        } else {
            Diagnostics.error("This input is not added to any dispatcher.");
        }
    }

    public final void begin(h45 event) {
        InputDispatcher dispatch = dispatcher;
        if (dispatch != null) {
            if (!started) {
                // started is set only after sendEvent returns, so an exception there leaves the
                // stream unstarted.
                dispatch.sendEvent(this, -1, event);
                started = true;
            }
        } else {
            Diagnostics.error("This input is not added to any dispatcher.");
        }
    }

    public void onAttach(InputDispatcher dispatcher) {
    }

    public void onActiveChanged(boolean isActive) {
    }

    public void onDispatch(m45 history) {
    }

    public final void attach(InputDispatcher dispatcher) {
        onAttach(dispatcher);
    }

    public final void setActive(boolean active) {
        onActiveChanged(active);
    }

    public final void dispatch(m45 events) {
        onDispatch(events);
    }

    public final InputDispatcher getDispatcher() {
        return dispatcher;
    }

    public final void setDispatcher(InputDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

}
