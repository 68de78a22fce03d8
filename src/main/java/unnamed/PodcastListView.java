package unnamed;

import ai.belmetor.library.core.ui.BaseContract;

import java.util.ArrayList;

/**
 * View contract for the podcast list; errors arrive as SessionOptions.
 */
public interface PodcastListView extends BaseContract.View {

    void showItemAt(int pos, FeatureItem podcast);

    void showLoading();

    void hideLoading();

    void showList(ArrayList array);

    void showError(SessionOptions errorKey);
}
