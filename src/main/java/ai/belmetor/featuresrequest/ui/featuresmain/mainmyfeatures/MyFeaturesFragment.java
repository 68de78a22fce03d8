/*
 * Supplies the user's own features page. The arguments mark my_posts true, and the presenter is a
 * FlaggedHandler wrapped around a selection.
 */
package ai.belmetor.featuresrequest.ui.featuresmain.mainmyfeatures;

import ai.belmetor.featuresrequest.ui.base.featureslist.BaseFeaturesListFragment;

import android.os.Bundle;

import unnamed.FeaturesListPresenter;
import unnamed.SelectionWrapper;
import unnamed.FlaggedHandler;
import unnamed.PendingItemStore;

public class MyFeaturesFragment extends BaseFeaturesListFragment {

    /**
     * Same argument keys as the all-features page, so only the my_posts value and the presenter
     * distinguish the two list fragments.
     */
    public static MyFeaturesFragment newInstance(boolean sortByTopVoted) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("sort_by_top_voted", sortByTopVoted);
        arguments.putBoolean("my_posts", true);
        MyFeaturesFragment fragment = new MyFeaturesFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public FeaturesListPresenter createPresenter() {
        // The list reads from PendingItemStore's own instance, not the all-features one.
        return new FlaggedHandler(this, new SelectionWrapper(
                PendingItemStore.getInstance()));
    }

}
