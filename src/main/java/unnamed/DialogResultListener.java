package unnamed;

/**
 * Receives the outcome of a dialog, identified by the dialog id it was created with.
 */
public interface DialogResultListener {
    void onDialogConfirmed(String tag);

    default void onDialogCancelled(String tag) {
    }

    default void onDialogDismissed(String tag) {
    }
}
