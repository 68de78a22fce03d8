/*
 * Presenter base that holds its view weakly, so the presenter never keeps a closed screen alive.
 */
package ai.belmetor.library.core.ui;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class BasePresenter implements BaseContract.Presenter {
    public Reference view;

    public BasePresenter(BaseContract.View view) {
        this.view = new WeakReference<>(view);
    }
}
