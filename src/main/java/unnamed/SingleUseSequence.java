/*
 * Lets a sequence be iterated only once: the first iterator call takes the source out of an
 * AtomicReference, and later calls go to StateErrorWithMessage.throwIllegalState.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

public final class SingleUseSequence implements CharSequenceSequence {
    public final AtomicReference sourceRef;

    public SingleUseSequence(CharSequenceSequence source) {
        source.getClass();
        this.sourceRef = new AtomicReference(source);
    }

    public Iterator iterator() {
        // getAndSet is atomic, so among concurrent callers exactly one receives the source.
        CharSequenceSequence sequence = (CharSequenceSequence) this.sourceRef.getAndSet((Object) null);
        if (sequence != null) {
            return sequence.iterator();
        }
        StateErrorWithMessage.throwIllegalState("This sequence can be consumed only once.");
        return null;
    }
}
