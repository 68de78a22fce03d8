/*
 * Adapts an Outbox and a TaskScheduler to the ProcessorLifecycle contract. start opens the outbox
 * and then starts the scheduler, process enqueues each envelope, and shutdown cancels the
 * scheduler before clearing the outbox.
 */
package unnamed;

import java.io.IOException;

import org.json.JSONException;

public final class LifecycleHandler implements ProcessorLifecycle {
    public final Outbox processor;
    public final TaskScheduler scheduler;

    public LifecycleHandler(Outbox outbox, TaskScheduler scheduler) {
        // The getClass() calls act as null checks, so a null argument fails at once with a
        // NullPointerException.
        outbox.getClass();
        scheduler.getClass();
        this.processor = outbox;
        this.scheduler = scheduler;
    }

    @Override
    public void process(Envelope envelope) throws IOException, JSONException, WrappedException, EmptyDrainException {
        envelope.getClass();
        this.processor.enqueue(envelope);
    }

    @Override
    public void shutdown() {
        TaskScheduler.cancelDefault(this.scheduler, 0L, 1, null);
        this.processor.clear();
    }

    @Override
    public void start() {
        this.processor.open();
        this.scheduler.start();
    }
}
