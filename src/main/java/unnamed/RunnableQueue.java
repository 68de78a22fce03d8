/*
 * Stores Runnable tasks first-in, first-out: enqueue appends to the tail of a deque and dequeue
 * removes from its head.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Objects;

public final class RunnableQueue extends TaskQueue {
    public final ArrayDeque<Runnable> queue = new ArrayDeque<>();

    @Override
    public void enqueue(Object task) {
        // A non-Runnable task fails the cast, and a null task is rejected in add.
        add((Runnable) task);
    }

    @Override
    public boolean isEmpty() {
        return this.queue.isEmpty();
    }

    public void add(Runnable runnable) {
        Objects.requireNonNull(runnable);
        this.queue.addLast(runnable);
    }

    @Override
    public Runnable dequeue() {
        // removeFirst throws NoSuchElementException on an empty deque, so isEmpty should be
        // checked first.
        Runnable runnable = this.queue.removeFirst();
        Objects.requireNonNull(runnable);
        return runnable;
    }
}
