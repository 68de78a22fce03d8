package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Queues local changes (keyed items with the time they were queued) and uploads them to the cloud
 * mirror in one operation at a time. Items changed again while an upload runs stay queued for the
 * next run.
 */
public abstract class CloudSyncer<K> {
    public static final long SYNC_DELAY_MS = 1000;

    public final Context appContext;
    public final HashMap<K, Long> pending = new HashMap<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable syncRunnable = this::startSync;
    public Callbacks running;

    public CloudSyncer(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Queues every local item that is not yet in the cloud. */
    public abstract void dumpToCloud();

    /** Builds the upload of the items pending now; it reports through onSyncFinished. */
    public abstract Callbacks createOperation();

    public Object keyOf(Object item) {
        return item;
    }

    public synchronized void enqueueItem(K key) {
        pending.put(key, System.currentTimeMillis());
        scheduleSync();
    }

    @SuppressWarnings("unchecked")
    public synchronized void uploadItems(List<K> items) {
        long now = System.currentTimeMillis();
        for (K item : items) {
            pending.put((K) keyOf(item), now);
        }
        scheduleSync();
    }

    public synchronized void scheduleSync() {
        if (running == null && !pending.isEmpty()) {
            handler.removeCallbacks(syncRunnable);
            handler.postDelayed(syncRunnable, SYNC_DELAY_MS);
        }
    }

    public synchronized void startSync() {
        if (running != null || pending.isEmpty()) {
            return;
        }
        Callbacks operation = createOperation();
        running = operation;
        operation.execute(null, error -> {
            DebugLogger.error("PodcastGuru", "Cloud sync failed: " + operation.getTag(), (Throwable) error);
            synchronized (CloudSyncer.this) {
                if (running == operation) {
                    running = null;
                }
            }
        });
    }

    /** Drops the synced items that were not queued again after the upload started, then runs again if more wait. */
    public synchronized void onSyncFinished(Collection<K> synced, Map<K, Long> queuedTimes) {
        for (K key : synced) {
            Long queued = queuedTimes.get(key);
            if (queued != null && queued.equals(pending.get(key))) {
                pending.remove(key);
            }
        }
        running = null;
        scheduleSync();
    }

    public synchronized void stop() {
        handler.removeCallbacks(syncRunnable);
        if (running != null) {
            running.cancel();
            running = null;
        }
    }
}
