/*
 * Collects errors into a shared AtomicReference until the reference is sealed with a sentinel, and
 * turns any throwable into something a caller can rethrow. addThrowable chains each new error onto
 * the value already held, using a compare-and-set retry loop. terminate swaps in TERMINATED and
 * returns what was collected, and from then on addThrowable refuses further errors.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public abstract class ExceptionHelper2 {
    /**
     * Sentinel that marks a reference as closed; it is compared by identity, so only this exact
     * instance counts.
     */
    public static final Throwable TERMINATED = new ExceptionHelper2.TerminatedException();

    public ExceptionHelper2() {
    }

    /**
     * Errors are thrown here rather than returned, unchecked exceptions come back unchanged and
     * checked ones are wrapped, so callers can write throw propagate(e).
     */
    public static RuntimeException propagate(Throwable error) {
        if (error instanceof Error) {
            throw (Error)error;
        } else {
            return (RuntimeException)(error instanceof RuntimeException ? error : new RuntimeException(error));
        }
    }

    public static boolean addThrowable(AtomicReference<Throwable> reference, Throwable error) {
        while(true) {
            Throwable current = (Throwable)reference.get();
            if (current == TERMINATED) {
                return false;
            }

            Throwable update;
            if (current == null) {
                update = error;
            } else {
                // Second and later errors nest the previous value, e.g. adding A then B leaves
                // CompositeThrowable(A, B).
                update = new CompositeThrowable(current, error);
            }

            // If another thread changed the value since the read, the loop rebuilds the update
            // from the fresh value.
            if (reference.compareAndSet(current, update)) {
                return true;
            }
        }
    }

    public static Throwable terminate(AtomicReference<Throwable> reference) {
        Throwable current = (Throwable)reference.get();
        Throwable terminated = TERMINATED;
        // Once terminated the reference is not written again, so repeated calls return TERMINATED
        // itself.
        if (current != terminated) {
            current = (Throwable)reference.getAndSet(terminated);
        }

        return current;
    }

    public static final class TerminatedException extends Throwable {
        public TerminatedException() {
            super("No further exceptions");
        }

        /**
         * The shared static instance skips stack capture, since a trace taken at class
         * initialization would say nothing about later uses.
         */
        @Override
        public Throwable fillInStackTrace() {
            return this;
        }
    }
}
