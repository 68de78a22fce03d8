/*
 * Base for podcast grids that switch between subscription content and an offline prompt based on
 * connectivity, while keeping the adapter's subscribed set in step with SubscriptionViewModel.
 * Connectivity is observed from onCreate and checked again on every resume, where the view model
 * is refreshed and the grid is set up the first time it is shown. Subclasses define the
 * subscription content through showSubscriptionContent.
 */
package com.dranerex.podcastguru.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.MainActivity;
import com.dranerex.podcastguru.fragment.base.BasePodcastGridFragment;
import com.dranerex.podcastguru.model.Podcast;

import java.util.Map;

import unnamed.ConnectionStateRepository;
import unnamed.SubscriptionViewModel;

/**
 * Podcast grid that marks subscribed podcasts and shows an offline prompt when there is no connection.
 */
public abstract class SubscriptionAwarePodcastGridFragment extends BasePodcastGridFragment {

    public SubscriptionViewModel viewModel;

    public abstract void showSubscriptionContent();

    /**
     * Replaces the content area with the offline layout; its button casts the host to MainActivity
     * to open the offline tab.
     */
    public void showOfflinePrompt() {
        ViewGroup rootView = getContentContainer();
        View offlineContent = getLayoutInflater().inflate(R.layout.component_offline, rootView, false);

        Button btnOffline = offlineContent.findViewById(R.id.button_browse_offline);
        btnOffline.setVisibility(View.VISIBLE);
        btnOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).openOfflineTab();
            }
        });

        showCustomContent(offlineContent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConnectionStateRepository.getInstance().connectedState().observe(this, new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean connected) {
                // Uses the repository's current state rather than the delivered value to pick
                // offline prompt or subscription content.
                if (!ConnectionStateRepository.getInstance().isConnected()) {
                    showOfflinePrompt();
                } else {
                    showSubscriptionContent();
                }
            }
        });
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Created here rather than in onCreate, so viewModel is null until the view is first
        // created; onResume calls it after that.
        viewModel = new ViewModelProvider(this).get(SubscriptionViewModel.class);
        // Bound to the view lifecycle, so the observer is removed whenever the view is destroyed
        // and added again on recreation.
        viewModel.getSubscriptionMap().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Map<String,Podcast>>() {
            @Override
            public void onChanged(Map<String,Podcast> podcastMap) {
                if (getPodcastAdapter() != null) {
                    // Only the key set is passed; the adapter marks subscribed podcasts by key.
                    getPodcastAdapter().updateSubscriptions(podcastMap.keySet());
                }
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        viewModel.refresh();

        if (!ConnectionStateRepository.getInstance().isConnected()) {
            showOfflinePrompt();
            return;
        }

        // When the grid isn't shown, the subclass content is shown instead and no grid setup
        // happens.
        if (!isGridShown()) {
            showSubscriptionContent();
            return;
        }

        // A null adapter means the grid hasn't been set up: set the adapter delay to 250,
        // configure the grid, load data if needed, then attach the adapter.
        if (getRecyclerView().getAdapter() == null) {
            getPodcastAdapter().setDelay(250);

            configureGrid();
            if (!isDataLoaded()) {
                loadData();
            }

            getRecyclerView().setAdapter(getPodcastAdapter());
        } else {
            // Later resumes only load data when none is loaded yet.
            if (!isDataLoaded()) {
                loadData();
            }
        }
    }
}
