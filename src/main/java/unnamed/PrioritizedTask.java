/*
 * Declares a queued task that reports a priority and runs through execute.
 */
package unnamed;

public interface PrioritizedTask extends QueueTask {

    int getPriority();

    void execute();
}
