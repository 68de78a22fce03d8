/*
 * Sink for WorkItem blocks, with a void dispatch and a boolean-returning offer.
 */
package unnamed;

public interface Handler2 {

    public abstract void dispatch(WorkItem block);

    public abstract boolean offer(WorkItem block);
}
