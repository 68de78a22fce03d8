package unnamed;

import ai.belmetor.library.core.ui.BasePresenter;

/**
 * Keeps the prompt's list in step with the cached invocation tree while the dialog is started.
 */
public class InvocationDialogPresenter extends BasePresenter {
    public boolean subscribed;

    public InvocationDialogPresenter(DialogView view) {
        super(view);
    }

    public void subscribe() {
        subscribed = true;
        DialogView dialogView = (DialogView) view.get();
        if (dialogView != null) {
            dialogView.refreshAdapter();
        }
    }

    public void unsubscribe() {
        subscribed = false;
    }
}
