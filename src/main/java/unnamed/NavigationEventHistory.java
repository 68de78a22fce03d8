/*
 * Immutable snapshot of a navigation history as one list plus the position of the current event.
 * The three-argument constructor splices earlier events, the current event and later events into
 * one list and points the index at the current event. Every constructor ends in the canonical one,
 * which accepts only index -1 for an empty list or an in-bounds index otherwise. equals, hashCode
 * and toString use both fields.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class NavigationEventHistory {
    public final List mergedHistory;
    public final int currentIndex;

    // Constructor for empty history
    public NavigationEventHistory() {
        // -1 is the only index accepted for an empty list.
        this(CollectionsKt.emptyList(), -1);
    }

    // Constructor for merged history
    public NavigationEventHistory(NavigationEvent currentEvent, List historyBefore, List historyAfter) {
        // The current event lands right after historyBefore, so that list's size is its index:
        // before [a, b] and after [c] give [a, b, current, c] with index 2. This path always
        // yields a non-empty list.
        this(mergeHistory(currentEvent, historyBefore, historyAfter), historyBefore.size());
    }

    private static List mergeHistory(NavigationEvent currentEvent, List historyBefore, List historyAfter) {
        // Built with a Kotlin list builder, so the returned list is read-only.
        List merged = CollectionsKt.createListBuilder();
        kotlin.collections.CollectionsKt.addAll(merged, historyBefore);
        merged.add(currentEvent);
        kotlin.collections.CollectionsKt.addAll(merged, historyAfter);
        return CollectionsKt.build(merged);
    }

    public NavigationEventHistory(List mergedHistory, int currentIndex) {
        this.mergedHistory = mergedHistory;
        this.currentIndex = currentIndex;
        
        List history = mergedHistory;
        if (history.isEmpty() && currentIndex == -1) {
            return;
        }
        
        // Example failures: an empty list with index 0, or a three-element list with index -1 or
        // 3.
        if (!history.isEmpty()) {
            int size = history.size();
            if (currentIndex >= 0 && currentIndex < size) {
                return;
            }
        }

        // The message carries the received index and the list's index range so the mismatch is
        // visible.
        ErrorUtils.fail(
            "Invalid 'NavigationEventHistory' state: " +
            " 'currentIndex' must be within the bounds of 'mergedHistory'" +
            " (or -1 if empty). Received: currentIndex = '",
            currentIndex, "', bounds = '",
            CollectionsKt.getIndices(mergedHistory), "'."
        );
        throw null;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        NavigationEventHistory otherHistory = (NavigationEventHistory) other;

        if (currentIndex != otherHistory.currentIndex) return false;
        if (!Intrinsics.areEqual(mergedHistory, otherHistory.mergedHistory)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = currentIndex;
        // Both fields feed the hash, matching what equals compares.
        result = result * 31 + mergedHistory.hashCode();
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("NavigationEventHistory(");
        sb.append("currentIndex=");
        sb.append(currentIndex);
        sb.append(", mergedHistory=");
        sb.append(mergedHistory);
        sb.append(")");
        return sb.toString();
    }
}
