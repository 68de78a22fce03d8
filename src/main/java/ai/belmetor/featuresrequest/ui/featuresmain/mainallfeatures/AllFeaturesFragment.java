/*
 * Supplies the all-features page of the pager. newInstance stores the sort order and a my_posts
 * flag of false as arguments, and createPresenter pairs this fragment with an AllFeaturesHandler.
 */
package ai.belmetor.featuresrequest.ui.featuresmain.mainallfeatures;

import ai.belmetor.featuresrequest.ui.base.featureslist.BaseFeaturesListFragment;

import android.os.Bundle;

import unnamed.FeaturesListPresenter;
import unnamed.SelectionWrapper;
import unnamed.AllFeaturesHandler;
import unnamed.PendingItemStore;

public class AllFeaturesFragment extends BaseFeaturesListFragment {

    /**
     * Arguments, rather than constructor fields, carry the flags so the framework can recreate the
     * fragment with them.
     */
    public static AllFeaturesFragment newInstance(boolean sortByTopVoted) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("sort_by_top_voted", sortByTopVoted);
        arguments.putBoolean("my_posts", false);
        AllFeaturesFragment fragment = new AllFeaturesFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public FeaturesListPresenter createPresenter() {
        // The list reads from PendingItemStore's all-features instance.
        return new AllFeaturesHandler(this, new SelectionWrapper(
                PendingItemStore.getAllFeaturesInstance()
                            )
        );
    }

}
