package unnamed;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

public abstract class ListenerDispatcher {
    public final Object lock = new Object();
    public List listeners;
    public DispatchThread dispatchThread;

    public abstract void notifyListener(EventListener listener);

    /**
     * Notifies all current listeners on a separate daemon thread, one after another in list order.
     * Does nothing while there is no listener list.
     */
    public void dispatchListeners() {
        synchronized (lock) {
            if (listeners == null) {
                return;
            }

            if (dispatchThread == null) {
                dispatchThread = new DispatchThread(this);
                // Daemon, so this never-ending thread does not keep the process alive.
                dispatchThread.setDaemon(true);
                dispatchThread.start();
            }

            // Dispatches a snapshot array, so listeners added or removed later do not affect an
            // already queued dispatch.
            dispatchThread.enqueue((EventListener[]) listeners.toArray(new EventListener[listeners.size()]));
        }
    }

    /**
     * An event queue and a thread to dispatch events from that queue.
     */
    public static class DispatchThread extends Thread {
        public final List queue = new ArrayList();
        public final ListenerDispatcher owner;

        public DispatchThread(ListenerDispatcher owner) {
            this.owner = owner;
        }

        public void enqueue(EventListener[] listenersSnapshot) {
            synchronized (this) {
                queue.add(listenersSnapshot);
                // Wakes run() if it is waiting on an empty queue.
                this.notify();
            }
        }

        @Override
        public void run() {
            // Never exits; an interrupt is swallowed and the loop waits again.
            while (true) {
                try {
                    EventListener[] queuedListeners;

                    synchronized (this) {
                        // Re-checked in a loop because wait() can return without an enqueue.
                        while (queue.isEmpty()) {
                            wait();
                        }
                        queuedListeners = (EventListener[]) queue.remove(0);
                    }

                    for (int i = 0; i < queuedListeners.length; i++) {
                        // Listeners run outside the lock, so enqueue is not blocked while they are
                        // notified. Snapshots are handled first in, first out.
                        try {
                            owner.notifyListener(queuedListeners[i]);
                        } catch (RuntimeException re) {
                            // A failing listener does not stop the others or later dispatches.
                        }
                    }
                } catch (InterruptedException ie) {
                }
            }
        }
    }
}
