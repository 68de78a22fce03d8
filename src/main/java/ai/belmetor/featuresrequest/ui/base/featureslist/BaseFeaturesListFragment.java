/*
 * Base for one page of feature requests. Subclasses supply the presenter; this class sets up the
 * list, asks the presenter to load in the current sort and shows what the presenter reports back.
 * The sort comes from the "sort_by_top_voted" argument and changes through onSortChanged, and each
 * change reloads. Tapping an item stacks its details over the lists, with refresh passed as the
 * callback. Loading and empty indicators are toggled only when their views exist.
 */
package ai.belmetor.featuresrequest.ui.base.featureslist;

import ai.belmetor.featuresrequest.ui.featuredetails.FeatureDetailsFragment;
import ai.belmetor.library.core.ui.InstabugBaseFragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import unnamed.Feature;
import unnamed.FeatureListAdapter;
import unnamed.FeaturesListPresenter;
import unnamed.FeaturesListener;
import unnamed.IdRes;
import unnamed.LayoutIds;
import unnamed.FeaturesListView;

/** One page of the main features screen: a list of feature requests in the chosen sort. */
public abstract class BaseFeaturesListFragment extends InstabugBaseFragment implements FeaturesListView, FeaturesListener {
    public FeatureListAdapter adapter;
    public boolean sortByTopVoted;

    public abstract FeaturesListPresenter createPresenter();

    @Override
    public int getLayout() {
        return LayoutIds.featuresList;
    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        // Without arguments, or without the key, the sort is false.
        sortByTopVoted = getArguments() != null && getArguments().getBoolean("sort_by_top_voted");
        RecyclerView list = rootView.findViewById(IdRes.featuresList);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FeatureListAdapter(this, theme);
        list.setAdapter(adapter);
        // The presenter is created after the adapter so that the first results have an adapter to
        // fill.
        presenter = createPresenter();
        refresh();
    }

    public void refresh() {
        // Before initViews has created the presenter, refresh does nothing.
        if (presenter != null) {
            ((FeaturesListPresenter) presenter).load(sortByTopVoted);
        }
    }

    @Override
    public void onSortChanged(boolean sortByTopVoted) {
        this.sortByTopVoted = sortByTopVoted;
        refresh();
    }

    // Opens the feature's details over the lists; a vote there reloads this list.
    @Override
    public void showItemAt(int position, Feature feature) {
        if (getActivity() == null) {
            return;
        }
        // The details are added on top and put on the back stack, so popping them returns to this
        // list as it was.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(IdRes.features_request_fragment_container, FeatureDetailsFragment.newInstance(feature, this::refresh))
                .addToBackStack("feature_details")
                .commit();
    }

    @Override
    public void showLoading() {
        setVisible(IdRes.featuresLoading, true);
    }

    @Override
    public void hideLoading() {
        setVisible(IdRes.featuresLoading, false);
    }

    @Override
    public void showList(ArrayList features) {
        adapter.setItems(features);
        // The empty view shows only when the result has no features.
        setVisible(IdRes.featuresEmpty, features.isEmpty());
    }

    @Override
    public void showError(String error) {
        // After an error the empty view shows only if nothing was loaded before, so an earlier
        // list stays visible.
        setVisible(IdRes.featuresEmpty, adapter.getItemCount() == 0);
    }

    private void setVisible(int id, boolean visible) {
        // A missing view is skipped, so pages without a loading or empty view still work.
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
