/*
 * Contracts pairing a screen's view, which exposes its context, with its presenter.
 */
package ai.belmetor.library.core.ui;

public interface BaseContract {
    interface View {
        Object getViewContext();
    }

    interface Presenter {
    }
}
