/*
 * Lets a host learn that the progress dialog with the given id was cancelled.
 */
package unnamed;

public interface ProgressDialogFragmentCallback {
    void onProgressDialogCancelled(String dialogId);
}
