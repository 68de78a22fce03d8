package unnamed;

import ai.belmetor.library.core.ui.BaseContract;

import java.util.ArrayList;

/**
 * View contract for the feature-request list; errors arrive as a message.
 */
public interface FeaturesListView extends BaseContract.View {

    void showItemAt(int pos, Feature feature);

    void showLoading();

    void hideLoading();

    void showList(ArrayList array);

    void showError(String errorKey);
}
