/*
 * Callbacks for a feature details screen: going back, loading, showing a FeatureTimeline, list
 * relayout, and vote and feature updates.
 */
package unnamed;

import ai.belmetor.library.core.ui.BaseContract;

public interface FeatureDetailsView extends BaseContract.View {
    void goBack();

    void showLoading();

    void showFeatureItems(FeatureTimeline itemList);

    void relayoutList();

    void updateVoteVisibility();

    void updateFeature(Feature feature);
}
