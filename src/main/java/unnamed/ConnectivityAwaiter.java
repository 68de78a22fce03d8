/*
 * Blocks callers of awaitOnline while the network monitor reports offline, parking them on a
 * condition of the shared lock. Parked callers re-check the monitor only after wakeAll signals
 * that condition or a spurious wakeup occurs, so some caller must invoke wakeAll when connectivity
 * may have changed.
 */
package unnamed;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class ConnectivityAwaiter implements ConnectivityGate, ConnectionWaiter {
    public final LogSink2 logContext;
    public final NetworkMonitor networkMonitor;
    public final ReentrantLock lock = new ReentrantLock();
    public final Condition onlineCondition = lock.newCondition();

    public ConnectivityAwaiter(LogSink2 logContext, NetworkMonitor networkMonitor) {
        this.logContext = logContext;
        this.networkMonitor = networkMonitor;
    }

    @Override
    public void wakeAll() {
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // Uses signalAll rather than signal so every parked waiter re-checks the monitor.
            this.onlineCondition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isOnline() {
        return this.networkMonitor.isOnline();
    }

    @Override
    public void awaitOnline() throws InterruptedException {
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // A loop because a wakeup does not mean the monitor is now online.
            while (!this.networkMonitor.isOnline()) {
                Log2.log(this.logContext, "LCQ-Core", "networking", "awaitOnline: offline — parking");
                this.onlineCondition.await();
            }
        } finally {
            lock.unlock();
        }
        // Logged after the lock is released.
        Log2.log(this.logContext, "LCQ-Core", "networking", "awaitOnline: online — returning");
    }
}
