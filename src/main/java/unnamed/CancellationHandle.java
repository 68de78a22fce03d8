package unnamed;

import android.os.CancellationSignal;

public final class CancellationHandle {

    public boolean canceled; // set to true once canceled, never goes back to false

    public OnCancelListener listener; // the cancellation listener

    public Object cancellationSignal; // cancellation signal object from platform

    public boolean notifying; // set to true while calling onCancel() or cancellationSignal.cancel()


    /**
     * Forces cancellation of the operation if it is not already canceled.
     */
    public void cancel() {
        // Callbacks run outside the lock. notifying stays true until both finish, so other threads
        // can wait that window out.
        OnCancelListener listenerToNotify;
        Object signalObjectToNotify;
        synchronized (this) {
            if (canceled) {
                return;
            }
            canceled = true;
            notifying = true;
            listenerToNotify = listener;
            signalObjectToNotify = cancellationSignal;
        }

        // Notify the listener and the signal outside of the lock.
        try {
            if (listenerToNotify != null) {
                listenerToNotify.onCancel();
            }
            if (signalObjectToNotify != null) {
                ((CancellationSignal) signalObjectToNotify).cancel();
            }
        } finally {
            // Runs even if a callback throws, so waiters are always woken.
            synchronized (this) {
                notifying = false;
                this.notifyAll();
            }
        }
    }

    /**
     * Sets the cancellation listener to be called when canceled.
     *
     * @param listener The cancellation listener, or null to remove the current listener.
     */
    public void setOnCancelListener(OnCancelListener listener) {
        synchronized (this) {
            // Waits out an in-flight cancel so the listener is not swapped while it is being
            // notified.
            waitUntilIdle();

            if (this.listener == listener) {
                return;
            }
            this.listener = listener;
            // A listener set after cancellation is called at once, outside the lock.
            if (!canceled || listener == null) {
                return;
            }
        }
        listener.onCancel();
    }

    /**
     * Callers must hold this object's monitor, as wait() requires. Interrupts are swallowed and
     * the wait continues.
     */
    public final void waitUntilIdle() { // block until not notifying
        while (notifying) {
            try {
                wait();
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Listens for cancellation.
     */
    public interface OnCancelListener {
        /**
         * Called when the handle is canceled.
         */
        void onCancel();
    }
}
