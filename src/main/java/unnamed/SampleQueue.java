/*
 * Buffers timestamped samples and releases them to a Sink in ascending time order, holding at most
 * maxQueued time slots. add copies each sample into a pooled buffer. Samples sharing the latest
 * queued time are grouped into one Node in a PriorityQueue. trimTo, reached from setMaxQueued, add
 * or drain, writes the earliest nodes to the sink and returns their buffers and nodes to the free
 * pools. Samples that cannot be held are written straight through.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

public final class SampleQueue {


    /**
     * -1 means unbounded and exists only as the initial value, since setMaxQueued rejects
     * negatives; 0 sends every sample straight to the sink.
     */
    public int maxQueued;
    public final PriorityQueue queue;
    public final ArrayDeque freeNodes;
    public final SampleQueue.Sink listener;
    public final ArrayDeque freeBuffers;
    /**
     * Only this newest node is checked for a matching time, so a repeat of an older time gets its
     * own node.
     */
    public Node lastNode;

    public SampleQueue(SampleQueue.Sink listener) {
        this.listener = listener;
        this.freeBuffers = new ArrayDeque();
        this.freeNodes = new
                ArrayDeque();
        this.queue = new PriorityQueue();
        this.maxQueued = -1;
    }

    public void setMaxQueued(int maxQueued) {
        Preconditions.checkState(maxQueued >= 0);
        this.maxQueued = maxQueued;
        this.trimTo(maxQueued);
    }

    public int getMaxQueued() {
        return this.maxQueued;
    }

    public void clear() {
        this.queue.clear();
        // Queued samples are dropped without reaching the sink, and their nodes and buffers are
        // not returned to the pools.
        this.lastNode = null;
    }

    public void add(long timeUs, ParsableByteArray sample) {
        // A sample goes straight to the sink if its time is -9223372036854775807 or maxQueued is
        // 0. It also does if the queue is full and the sample is earlier than everything queued.
        // With maxQueued 2 and times {10, 20}, time 5 is written at once, while 30 is queued and
        // 10 is flushed.
        if (timeUs != -9223372036854775807L && this.maxQueued != 0 && (this.maxQueued == -1 || this.queue.size() < this.maxQueued || timeUs >= ((Node) InflateUtil.castNonNull((Node) this.queue.peek())).timeUs)) {
            ParsableByteArray sampleCopy = this.copy(sample);
            Node node;
            if (this.lastNode != null && timeUs == this.lastNode.timeUs) {
                Node last = this.lastNode;
                last.samples.add(sampleCopy);
            } else {
                if (this.freeNodes.isEmpty()) {
                    node = new Node();
                } else {
                    node = (Node) this.freeNodes.pop();
                }

                node.init(timeUs, sampleCopy);
                this.queue.add(node);
                this.lastNode = node;
                if (this.maxQueued != -1) {
                    this.trimTo(this.maxQueued);
                }
            }
        } else {
            this.listener.write(timeUs, sample);
        }
    }

    public void drain() {
        this.trimTo(0);
    }

    public final void trimTo(int count) {
        while (this.queue.size() > count) {
            Node early = (Node) InflateUtil.castNonNull((Node) this.queue.poll());

            for (int i = 0; i < ((Node) early).samples.size(); ++i) {
                this.listener.write(((Node) early).timeUs, (ParsableByteArray) ((Node) early).samples.get(i));
                // Each buffer is recycled right after write, so the sink must not keep a reference
                // to it.
                this.freeBuffers.push(((Node) early).samples.get(i));
            }

            ((Node) early).samples.clear();
            if (this.lastNode != null && ((Node) early).timeUs == this.lastNode.timeUs) {
                this.lastNode = null;
            }

            this.freeNodes.push(early);
        }

    }

    public final ParsableByteArray copy(ParsableByteArray sample) {
        ParsableByteArray buffer;
        if (this.freeBuffers.isEmpty()) {
            buffer = new ParsableByteArray();
        } else {
            buffer = (ParsableByteArray) this.freeBuffers.pop();
        }


        buffer.reset(sample.bytesLeft());
        // Copies the sample's unread bytes starting at its current position; this method does not
        // move the sample's own position.
        System.arraycopy(sample.getData(), sample.getPosition(), buffer.getData(), 0, buffer.bytesLeft());
        return buffer;
    }

    public static final class Node implements Comparable {
        public long timeUs;
        public final List samples;

        public int compareTimes(SampleQueue.Node other) {
            return Long.compare(this.timeUs, other.timeUs);
        }

        public Node() {
            this.timeUs = -9223372036854775807L;
            this.samples = new ArrayList();
        }

        @Override
        public int compareTo(Object other) {
            return this.compareTimes((SampleQueue.Node) other);
        }

        public void init(long timeUs, ParsableByteArray sample) {
            Preconditions.checkArgument(timeUs != -9223372036854775807L);
            // A pooled node must have been emptied by trimTo before it is reused.
            Preconditions.checkState(this.samples.isEmpty());
            this.timeUs = timeUs;
            this.samples.add(sample);
        }
    }

    public interface Sink {
        void write(long timeUs, ParsableByteArray sample);
    }


}
