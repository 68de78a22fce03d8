/*
 * Holds an array of processors and passes each call to all of them in array order. createAndStart
 * builds the chain from ClientStreamTracer instances and calls n on each with the stream info and
 * metadata before returning the chain. stopAll, bindAll and resumeAll cast every element to
 * ClientStreamTracer, so they need a chain built from tracers. The dispatch methods use the
 * Processor interface directly, and start reaches the processors only once per chain.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ProcessorChain {

    /**
     * Shared chain with no processors, so every loop is a no-op. Its started flag is shared by all
     * users, so only the first start call on EMPTY flips it.
     */
    public static final ProcessorChain EMPTY = new ProcessorChain(new Processor[0]);

    /**
     * This is the caller's array itself, so later changes to that array change which processors
     * receive calls.
     */
    public final Processor[] processors;
    /**
     * compareAndSet on this flag keeps the once-only rule even when threads call start at the same
     * time.
     */
    public final AtomicBoolean started = new AtomicBoolean(false);

    public ProcessorChain(Processor[] processors) {
        this.processors = processors;
    }

    /**
     * The tracer array becomes the chain's Processor array, which is what lets the casts below
     * succeed. An exception from one tracer's n stops the loop, and no chain is returned.
     */
    public static ProcessorChain createAndStart(ClientStreamTracer[] processors, gm streamInfo, Metadata metadata) {
        ProcessorChain processorChain = new ProcessorChain(processors);

        for (ClientStreamTracer processor : processors) {
            processor.n(streamInfo, metadata);
        }

        return processorChain;
    }

    /**
     * Throws ClassCastException at the first element that is not a ClientStreamTracer, which a
     * chain from createAndStart never has.
     */
    public void stopAll() {
        for (Processor processor : processors) {
            ((ClientStreamTracer) processor).k();
        }
    }

    public void bindAll(Metadata headers) {
        for (Processor processor : processors) {
            ((ClientStreamTracer) processor).l(headers);
        }
    }

    public void resumeAll() {
        for (Processor processor : processors) {
            ((ClientStreamTracer) processor).m();
        }
    }

    /**
     * Each dispatch method calls the matching callback on every processor in order; an exception
     * from one processor skips the ones after it.
     */
    public void dispatchInt(int value) {
        for (Processor processor : processors) {
            processor.onInt(value);
        }
    }

    public void dispatchIntLongs(int value, long first, long second) {
        for (Processor processor : processors) {
            processor.onIntLongs(value, first, second);
        }
    }

    public void dispatchLong(long value) {
        for (Processor processor : processors) {
            processor.onLong(value);
        }
    }

    public void dispatchLongSecond(long value) {
        for (Processor processor : processors) {
            processor.onLongSecond(value);
        }
    }

    public void dispatchIntOnly(int value) {
        for (Processor processor : processors) {
            processor.onIntOnly(value);
        }
    }

    public void dispatchIntLongsAlt(int value, long first, long second) {
        for (Processor processor : processors) {
            processor.onIntLongsAlt(value, first, second);
        }
    }

    public void dispatchLongAlt(long value) {
        for (Processor processor : processors) {
            processor.onLongAlt(value);
        }
    }

    public void dispatchLongThird(long value) {
        for (Processor processor : processors) {
            processor.onLongThird(value);
        }
    }

    public void start(Status2 status) {
        // only the first call reaches the processors
        if (started.compareAndSet(false, true)) {
            for (Processor processor : processors) {
                processor.start(status);
            }
        }
    }
}
