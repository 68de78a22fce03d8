/*
 * Contract with two operations: posting a runnable and resetting.
 */
package unnamed;

public interface RunnableScheduler {
    void post(Runnable runnable);

    void reset();
}
