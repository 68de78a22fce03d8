/*
 * Scheduler task that runs a wrapped Runnable; the delay and repeat flag go to SchedulerTask.
 */
package unnamed;

public final class RunnableTask extends SchedulerTask {

    public final Runnable task;

    public RunnableTask(Runnable task, long delayInDots, boolean repeat) {
        super(delayInDots, repeat);
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }

    @Override
    public String toString() {
        // Produces Task[class@identity, submissionTime, blocking mode], using fields inherited
        // from SchedulerTask.
        StringBuilder sb = new StringBuilder("Task[");
        sb.append(ObjectStrings.getSimpleClassName(task));
        sb.append('@').append(ObjectStrings.identityHashString(task));
        sb.append(", ").append(submissionTime);
        sb.append(", ").append(BlockingModes.describe(blocking));
        sb.append(']');
        return sb.toString();
    }
}
