/*
 * A callback told, by dialog id, which dialog was cancelled.
 */
package unnamed;

public interface CancelListener {
    void onCancelled(String dialogId);
}
