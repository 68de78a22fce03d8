/*
 * Keeps at most two displays: current, the one being shown, and next, the one waiting. Each is
 * wrapped in a record that holds its Displayable weakly, plus a duration. Enqueuing while
 * something is shown asks that display to dismiss and leaves the new record in next. showNext
 * moves next into current once the current slot is empty. Timeouts are Handler messages whose obj
 * is the record, so removeCallbacksAndMessages(record) cancels exactly that record's timer. The
 * public methods change the slots only while holding lock.
 */
package ai.belmetor.featuresrequest.ui.custom;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SnackbarManager {
    private static final int MSG_TIMEOUT = 0;

    private static final int SHORT_DURATION_MS = 1500;
    private static final int LONG_DURATION_MS = 2750;

    private static final int LENGTH_INDEFINITE = -2;
    private static final int LENGTH_SHORT = -1;

    private static final int DISMISS_EVENT_TIMEOUT = 2;
    private static final int DISMISS_EVENT_CONSECUTIVE = 4;

    public static SnackbarManager sSnackbarManager;
    public final Object lock;
    /**
     * Built on the main looper, so timeout messages are handled on the UI thread, and the lambda
     * routes each one to handleMessage.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), message -> handleMessage(message));
    public SnackbarRecord current;
    public SnackbarRecord next;

    public interface Displayable {
        void show();

        void dismiss(int dismissType);
    }

    public static class SnackbarRecord {
        /**
         * Held weakly so a queued record alone does not keep its Displayable reachable. A
         * collected callback makes dispatchDismiss return false and showNext skip it.
         */
        public final WeakReference callbackRef;
        public int duration;

        public SnackbarRecord(int duration, Displayable callback) {
            this.callbackRef = new WeakReference(callback);
            this.duration = duration;
        }

        public boolean matches(Displayable callback) {
            return callback != null && this.callbackRef.get() == callback;
        }
    }

    public static synchronized SnackbarManager getInstance() {
        if (sSnackbarManager == null)
            sSnackbarManager = new SnackbarManager();


        return sSnackbarManager;
    }

    public SnackbarManager() {
        this.lock = new Object();
    }

    /**
     * Worked cases: enqueueing the shown callback again with 3000 only updates its duration and
     * restarts its timer at 3000 ms. Enqueueing the waiting callback updates its duration. Any
     * other callback replaces whatever was in next, without a dismiss call for the record it
     * drops.
     */
    public void enqueue(int duration, Displayable callback) {
        synchronized (lock) {
            SnackbarRecord current = this.current;
            SnackbarRecord next = this.next;

            if (isCurrent(callback)) {
                current.duration = duration;

                handler.removeCallbacksAndMessages(current);
                scheduleTimeout(current);
                return;
            }

            if (isNext(callback)) {
                next.duration = duration;
            } else {
                next = new SnackbarRecord(duration, callback);
            }

            this.current = current;
            this.next = next;

            // If current's callback is still reachable, it is told to dismiss and next keeps
            // waiting. If there is none or it was collected, current is cleared and next is shown
            // at once.
            if (current != null && dispatchDismiss(current, DISMISS_EVENT_CONSECUTIVE)) {
                return;
            } else {
                this.current = null;
                showNext();
            }
        }
    }

    /**
     * Stops only the current record's timer; a callback that is waiting in next, or not queued at
     * all, is ignored.
     */
    public void cancelPending(Displayable callback) {
        synchronized (lock) {
            if (this.current == null || !isCurrent(callback)) {
                return;
            }

            handler.removeCallbacksAndMessages(current);
        }
    }

    /**
     * Forwards the event to the callback's own dismiss and leaves both slots as they were; a
     * callback in neither slot gets nothing.
     */
    public void dismiss(Displayable callback, int event) {
        synchronized (lock) {
            SnackbarRecord current = this.current;
            SnackbarRecord next = this.next;
            if (current == null && next == null) {
                return;
            }

            if (isCurrent(callback)) {
                dispatchDismiss(current, event);
            } else if (isNext(callback)) {
                dispatchDismiss(next, event);
            }

            this.current = current;
            this.next = next;
        }
    }

    /**
     * A timeout message can still arrive after its record has left both slots, for example after
     * cancel, so it only acts while the record is current or next.
     */
    public final void onTimeout(SnackbarRecord record) {
        synchronized (lock) {
            if (current == record || next == record) {
                dispatchDismiss(record, DISMISS_EVENT_TIMEOUT);
            }
        }
    }

    /**
     * Returns true when the callback was still reachable and was told to dismiss, and false when
     * it was collected. Neither slot changes here; enqueue uses the result to choose between
     * waiting and showing next at once.
     */
    public final boolean dispatchDismiss(SnackbarRecord record, int event) {
        Displayable callback = (Displayable) record.callbackRef.get();
        if (callback != null) {
            callback.dismiss(event);
            return true;
        }

        return false;
    }

    /**
     * Returning false for any other code lets the Handler fall back to its own handleMessage.
     */
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            case MSG_TIMEOUT:
                onTimeout((SnackbarRecord) message.obj);
                return true;
        }
        return false;
    }


    /**
     * If the promoted record's callback was collected, current is cleared again and nothing is
     * shown. This method takes no lock itself and is called only from enqueue and cancel, which
     * already hold it.
     */
    public final void showNext() {
        if (next != null) {
            this.current = next;
            this.next = null;

            Displayable callback = (Displayable) current.callbackRef.get();
            if (callback != null) {
                callback.show();
            } else {
                current = null;
            }
        }
    }

    /**
     * Examples: a duration of 4000 waits 4000 ms, LENGTH_SHORT (-1) waits 1500 ms, 0 or any other
     * non-positive value except -2 waits 2750 ms, and LENGTH_INDEFINITE (-2) schedules nothing.
     */
    public final void scheduleTimeout(SnackbarRecord r) {
        if (r == null || r.duration == LENGTH_INDEFINITE) {
            return;
        }

        int duration = r.duration > 0 ? r.duration :
                ((r.duration == LENGTH_SHORT) ?
                        SHORT_DURATION_MS : LONG_DURATION_MS);
        handler.removeCallbacksAndMessages(r);
        handler.sendMessageDelayed(Message.obtain(handler, MSG_TIMEOUT, r), duration);
    }

    public boolean isQueued(Displayable callback) {
        synchronized (lock) {
            return isCurrent(callback) || isNext(callback);
        }
    }

    public final boolean isCurrent(Displayable callback) {
        return current != null && current.matches(callback);
    }

    public final boolean isNext(Displayable callback) {
        return next != null && next.matches(callback);
    }

    /**
     * Drops the shown record without calling its dismiss and promotes next if there is one; does
     * nothing when the callback is not current.
     */
    public void cancel(Displayable callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                current = null;
                if (next != null) {
                    showNext();
                }
            }
        }
    }

    /**
     * Only removes the pending timer; resume schedules it again with the full duration rather than
     * the time left.
     */
    public void pause(Displayable callback) {
        synchronized (lock) {
            SnackbarRecord current = this.current;
            if (current == null) {
                return;
            }
            if (isCurrent(callback)) {
                handler.removeCallbacksAndMessages(current);
            }
            this.current = current;
        }
    }

    public void resume(Displayable callback) {
        synchronized (lock) {
            if (current == null) {
                return;
            }

            if (isCurrent(callback)) {
                scheduleTimeout(current);
            }
        }
    }
}
