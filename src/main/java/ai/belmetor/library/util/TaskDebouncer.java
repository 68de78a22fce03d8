package ai.belmetor.library.util;

import unnamed.fc5;

/**
 * A simple task debouncer that ensures a minimum time interval between task executions. This is
 * useful for preventing rapid, repeated executions of tasks that are expensive or triggered too
 * frequently. After an execution, subsequent calls within {@code timeout} milliseconds are skipped.
 */
public class TaskDebouncer {

    /**
     * Time in milliseconds of the last execution.
     */
    private long lastRun;

    /**
     * Minimum interval in milliseconds between executions.
     */
    private final long timeout;

    public TaskDebouncer(final long timeout) {
        this.timeout = timeout;
    }

    /**
     * lastRun starts at 0, so before any run the elapsed time is the whole epoch time and the
     * first call always runs.
     */
    private long getElapsedTime() {
        return System.currentTimeMillis() - lastRun;
    }

    private void updateLastRun(final long timestamp) {
        this.lastRun = timestamp;
    }

    /**
     * Runs the task if the minimum interval has elapsed since the last execution, otherwise skips it.
     *
     * @param task the task to run
     */
    public void debounce(final Runnable task) {
        // The check is inclusive: with timeout 500, a call exactly 500 ms after the last run
        // executes; a timeout of 0 never skips.
        if (getElapsedTime() >= timeout) {
            // Stamped before the task runs, so the interval counts from the start, and a task that
            // throws still holds off calls for the timeout.
            updateLastRun(System.currentTimeMillis());
            task.run();
        }
    }

    /**
     * Resets the last run timestamp so the next call to {@code debounce(task)} will definitely execute.
     */
    public void resetLastRun() {
        lastRun = 0L;
    }

    /**
     * Applies debouncing to the given task based on the timeout.
     *
     * @return the task if the minimum interval has elapsed, otherwise {@code fc5.l()}.
     */
    public <T> fc5 debounce(final fc5 task) {
        if (getElapsedTime() >= timeout) {
            updateLastRun(System.currentTimeMillis());
            return task;
        }
        // Skipped calls get fc5.l() in place of the given task.
        return fc5.l();
    }
}
