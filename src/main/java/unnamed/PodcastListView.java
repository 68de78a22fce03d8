package unnamed;

import ai.belmetor.library.core.ui.BaseContract;

import java.util.ArrayList;

/**
 * View contract for the podcast list; errors arrive as a message.
 */
public interface PodcastListView extends BaseContract.View {

    void showItemAt(int pos, Feature podcast);

    void showLoading();

    void hideLoading();

    void showList(ArrayList array);

    void showError(String errorKey);
}
