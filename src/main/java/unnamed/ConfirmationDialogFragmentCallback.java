package unnamed;

public interface ConfirmationDialogFragmentCallback {
    void onPositiveClick(String dialogId);

    void onNegativeClick(String dialogId);
}
