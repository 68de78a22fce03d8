/*
 * View contract that is told when the list item at a given position is selected or removed.
 */
package unnamed;

import ai.belmetor.library.core.ui.BaseContract;

public interface FeedbackView extends BaseContract.View {
    void onItemSelected(int selectedProjectPosition);

    void onItemRemoved(int removedProjectPosition);
}
