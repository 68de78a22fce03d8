/*
 * Wraps a pointer event source and its OwnerNode, exposing the current MotionEvent and a consumed
 * flag. hitTestPointer looks up one pointer by id in the source's pointer list and reports its
 * active-hover state.
 */
package unnamed;

import android.view.MotionEvent;

import java.util.List;

public final class PointerState {

    /**
     * Starts false; none of the methods here set it.
     */
    public boolean consumed;

    public final OwnerNode owner;

    public final PointerEventSource pointerSource;

    public PointerState(OwnerNode owner, PointerEventSource pointerSource) {
        this.owner = owner;
        this.pointerSource = pointerSource;
    }

    public final MotionEvent getEvent() {
        return this.pointerSource.getMotionEvent();
    }

    public final OwnerNode getOwner() {
        return this.owner;
    }

    public final boolean isConsumed() {
        return this.consumed;
    }

    /**
     * Takes the first pointer whose id PointerIds.areEqual matches and returns its getActiveHover;
     * an id not in the list, or an empty list, gives false.
     */
    public final boolean hitTestPointer(long pointerId) {
        List pointers = this.pointerSource.getPointers();
        int size = pointers.size();
        Object found = null;
        for (int i = 0; i < size; i++) {
            Object candidate = pointers.get(i);
            if (PointerIds.areEqual(((PointerEventData) candidate).getId(), pointerId)) {
                found = candidate;
                break;
            }
        }
        PointerEventData pointerEventData = (PointerEventData) found;
        if (pointerEventData != null) {
            return pointerEventData.getActiveHover();
        }
        return false;
    }
}
