/*
 * Static entry points that forward log task storage calls to LogDatabase and timeline calls to
 * LogTimeline. Every method except saveTaskAsync forwards directly on the caller's thread;
 * saveTaskAsync queues its save on PoolProvider's IO pool.
 */
package unnamed;

import ai.belmetor.library.util.threading.PoolProvider;

import java.util.Iterator;
import java.util.List;

public abstract class LogStore {
    public static long computeDuration(long baseTime, long offset, String source) {
        return LogTimeline.computeDuration(baseTime, offset, source);
    }
    public static LogTask loadTask(long id) {
        return LogDatabase.load(id);
    }
    public static String formatRange(long start, long end) {
        return LogTimeline.formatRange(start, end);
    }
    public static List loadBatch(int limit) {
        return LogDatabase.loadBatch(limit);
    }
    public static void flushPending() {
        LogTimeline.flushPending();
    }
    public static void setStatus(long id, int value) {
        LogDatabase.setStatus(id, value);
    }
    public static void removeTask(LogTask task) {
        LogDatabase.remove(task);
    }
    /**
     * Returns before the save runs; the task is captured by reference, so the state saved is the
     * one it has when the pool runs the job.
     */
    public static void saveTaskAsync(final LogTask task, final boolean flag1, final boolean flag2) {
        PoolProvider.postIOTask(new Runnable() {
            @Override
            public void run() {
                LogDatabase.save(task, flag1, flag2);
            }
        });
    }
    public static void deleteByName(String fileName) {
        LogDatabase.deleteByName(fileName);
    }
    /**
     * Each task is released first, then the whole list is removed in one call; an exception from
     * release stops the loop before any removal.
     */
    public static void closeAll(List iterable) {
        Iterator iterator = iterable.iterator();
        while (iterator.hasNext()) {
            ((LogTask) iterator.next()).release();
        }
        LogDatabase.removeAll(iterable);
    }
    public static List loadAll() {
        return LogDatabase.loadAll();
    }
    public static void updateTask(LogTask task) {
        LogDatabase.update(task);
    }
    public static void removeAll(List tasks) {
        LogDatabase.removeAll(tasks);
    }
    public static boolean hasTask(long id) {
        return LogDatabase.exists(id);
    }
    public static List loadPending() {
        return LogDatabase.loadPending();
    }
}
