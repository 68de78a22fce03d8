/*
 * Declares the view side of a BaseContract screen: progress, items, empty state, keyed strings and
 * dismissal.
 */
package unnamed;

import ai.belmetor.library.core.ui.BaseContract;

import java.util.List;

public interface PickerView extends BaseContract.View {
    void showProgress();
    void showItems(List items);
    void showEmptyState();

    String getLocalizedString(int key);
    void dismiss();
}
