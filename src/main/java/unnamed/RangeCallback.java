/*
 * Callback interface that is notified of index ranges being inserted, removed, moved or changed.
 */
package unnamed;

public interface RangeCallback {
    void onRangeInserted(int startIndex, int count);
    void onRangeRemoved(int startIndex);
    boolean onRangeMoved(int fromIndex, int toIndex);
    void onRangeChanged(int startIndex, int count);
}
