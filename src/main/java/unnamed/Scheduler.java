/*
 * Accepts tasks to run, either without a delay or after a given delay.
 */
package unnamed;

public interface Scheduler {
    void execute(Runnable runnable);

    void executeDelayed(long delay, Runnable runnable);
}
