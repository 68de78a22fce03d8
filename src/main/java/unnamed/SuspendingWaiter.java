/*
 * tryTake claims a free slot by setting it to idle. suspendUntilReleased then parks a
 * SuspendedCall by swapping it in for idle. release either resumes the parked call and puts idle
 * back, or turns idle into pending so the next wait does not block. clearWaiter empties the slot.
 * takeCancelled resets it to idle and reports whether a pending release was consumed.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;
import kotlin.Result;
import kotlin.Unit;

/**
 * Slot that lets one waiter suspend until {@link #release()} is called.
 */
public final class SuspendingWaiter extends SlotBase {

    /**
     * Holds null when the slot is free, the idle or pending marker from
     * {@link WaiterStates}, or a suspended {@link SuspendedCall}.
     */
    public final AtomicReference waiter = new AtomicReference<>(null);

    public static final AtomicReference getWaiter(SuspendingWaiter holder) {
        return holder.waiter;
    }

    @Override
    public boolean allocate(Object request) {
        return tryTake((StateHolder) request);
    }

    @Override
    public Continuation2[] free(Object request) {
        return clearWaiter((StateHolder) request);
    }

    public boolean tryTake(StateHolder request) {
        // Returns false while the slot holds anything at all, including idle, pending or a parked
        // call.
        if (AtomicRefs.get(waiter) != null) {
            return false;
        }
        AtomicRefs.set(waiter, WaiterStates.idle());
        return true;
    }

    public final Object suspendUntilReleased(Continuation2 continuation) {
        SuspendedCall cont = new SuspendedCall(Interception.intercepted(continuation), 1);
        cont.install();
        // The swap succeeds only from idle. If the slot holds pending, the call resumes at once
        // with Unit and pending stays in place, so the caller does not suspend.
        if (!getWaiter(this).compareAndSet(WaiterStates.idle(), cont)) {
            Result.Companion companion = Result.Companion;
            cont.resumeWith(Unit.INSTANCE);
        }
        Object result = cont.result();
        // The suspended marker means the call is parked and the caller must suspend; any other
        // result is reported as Unit.
        if (result == Suspension.suspendedMarker()) {
            ContinuationChecks.verifyCompletion(continuation);
        }
        return result == Suspension.suspendedMarker() ? result : Unit.INSTANCE;
    }

    public Continuation2[] clearWaiter(StateHolder request) {
        // Empties the slot unconditionally; a call parked there is not resumed by this method.
        AtomicRefs.set(waiter, null);
        return Resumes.EMPTY;
    }

    public final void release() {
        while (true) {
            Object current = AtomicRefs.get(waiter);
            // free slot, or a release is already pending
            if (current == null || current == WaiterStates.pending()) {
                return;
            }
            if (current == WaiterStates.idle()) {
                // nobody suspended yet: leave a pending release for the next wait
                boolean availability = waiter.compareAndSet(current, WaiterStates.pending());
                // A failed swap means another thread changed the slot, so the loop reads it again.
                if (availability) {
                    return;
                }
            } else {
                boolean availability = waiter.compareAndSet(current, WaiterStates.idle());
                // Only the thread whose swap succeeds resumes the call, so it is resumed at most
                // once.
                if (!availability) {
                    continue;
                }
                // resume the suspended waiter
                Continuation2 suspended = (SuspendedCall) current;
                Result.Companion companion = Result.Companion;
                suspended.resumeWith(Unit.INSTANCE);
                return;
            }
        }
    }

    public final boolean takeCancelled() {
        // Always leaves idle. The result is true only if a release arrived before anyone
        // suspended, for example release() followed by takeCancelled(). A parked call swapped out
        // here is not resumed.
        Object v = waiter.getAndSet(WaiterStates.idle());
        return v == WaiterStates.pending();
    }
}
