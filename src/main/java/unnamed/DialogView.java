/*
 * A BaseContract view that can be asked to refresh its adapter.
 */
package unnamed;

import ai.belmetor.library.core.ui.BaseContract;

public interface DialogView extends BaseContract.View {
    void refreshAdapter();
}
