package unnamed;

/** Answer of a confirm dialog shown through BaseFragment.showConfirmDialog. */
public interface ConfirmationListener {
    void onConfirm();

    void onCancel();
}
