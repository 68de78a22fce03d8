/*
 * When run, stops one unit of work through the processor. The foreground flag chooses
 * stopForegroundWork or stopWork, and both get the same work token and start id. The boolean
 * result is only logged, together with the work spec id.
 */
package unnamed;

public final class StopWorkRunnable implements Runnable {
    public final boolean isForeground;
    public final WorkProcessor processor;
    public final int startId;
    public final WorkToken workId;

    public StopWorkRunnable(WorkProcessor processor, WorkToken workId, boolean isForeground, int startId) {
        this.processor = processor;
        this.workId = workId;
        this.isForeground = isForeground;
        this.startId = startId;
    }

    @Override
    public void run() {
        boolean stopped = this.isForeground ? this.processor.stopForegroundWork(this.workId, this.startId) : this.processor.stopWork(this.workId, this.startId);
        WorkLogger.getInstance().debug(WorkLogger.makeTag("StopWorkRunnable"), "StopWorkRunnable for " + this.workId.getWorkId().getWorkSpecId() + "; Processor.stopWork = " + stopped);
    }
}
