/*
 * Lists the user's subscribed podcasts with selection turned on, so the user can mark which ones
 * download new episodes automatically. Marking or unmarking a podcast saves its auto download flag
 * at once, under the podcast's key. When the view is created, the subscriptions are fetched and
 * every podcast whose flag is set is passed in as selected. An empty list shows an empty-state
 * view whose button opens MainActivity with action_show_discover and closes the current activity.
 */
package com.dranerex.podcastguru.fragment.dlmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.MainActivity;
import com.dranerex.podcastguru.fragment.base.BasePodcastListFragment;
import com.dranerex.podcastguru.model.Podcast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.DebugLogger;
import unnamed.Subscriptions;

/**
 * A fragment that allow us to display and choose podcasts, subscribed to by the users
 */

public class DLManagerPodcastSelectFragment extends BasePodcastListFragment {

    /**
     * Found in onViewCreated and toggled in showPodcasts against podcastList.
     */
    public View emptyStateView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_podcast_select_list;
    }

    @Override
    public void onPodcastChanged(Podcast podcast, boolean selected) {
        // Without a context the change is dropped, so a toggle that comes after the fragment is
        // detached is not saved.
        if (getContext() == null) {
            return;
        }
        // The setting is keyed by the podcast key, the same key isAutoDownloadEnabledForPodcast is checked against when
        // loading.
        getUserSettings().setAutoDownloadEnabledForPodcast(podcast.getKey(), selected);
    }

    @Override
    public boolean isSelectionEnabled() {
        return true;
    }

    @Override
    public void onPodcastItemClick(View v, Podcast podcast) {
        // Nothing to do on item click here
    }

    @Override
    public void showPodcasts(List list, Set selectedList) {
        super.showPodcasts(list, selectedList);
        // The empty-state view and the list are always shown in opposite states: an empty list
        // shows only the empty-state view.
        emptyStateView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        podcastList.setVisibility(!list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Fetch the podcasts that the user is subscribed to and mark the selected ones.
     */
    public final void loadPodcastSelection() {
        Subscriptions.observeOnce(getPodcastRepository().getAllSubscriptionsLiveData(),
                new androidx.lifecycle.Observer() {

                    @Override
                    public void onChanged(Object o) {
                        handleSubscribedPodcasts((Map) o);
                    }

                    /**
                     * Shows the subscribed podcasts with the selected ones marked.
                     */
                    public void handleSubscribedPodcasts(Map podcastMap) {
                        if (podcastMap != null) {
                            // The podcasts are taken from the map's values, and the selection is
                            // keyed by each podcast's getKey, not by the map key.
                            ArrayList<Podcast> podcasts = new ArrayList<>(podcastMap.values());
                            // The set is sized to the podcast count because at most every podcast
                            // can be selected.
                            Set<String> selected = new HashSet<>(podcasts.size());

                            for (Podcast podcast : podcasts) {
                                String key = podcast.getKey();
                                if (getUserSettings().isAutoDownloadEnabledForPodcast(key)) {
                                    selected.add(key);
                                }
                            }
                            // The full list and its selected keys are handed to the base class
                            // together, so marks and rows come from the same fetch.
                            updatePodcasts(podcasts, selected);
                        } else {
                            // Major error - we couldn't get our subscribed podcasts for some reason.
                            DebugLogger.error("PodcastGuru", "Couldn't get map of subscribed podcasts");
                        }
                    }
                });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyStateView = view.findViewById(R.id.empty_state_view);
        view.findViewById(R.id.take_me_there).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MainActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the back stack has
                // the activities above it cleared and receives this intent itself instead of a new
                // instance being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setAction("action_show_discover");
                startActivity(intent);
                // The current activity is finished so that going back does not return to this
                // empty selection screen.
                getActivity().finish();
            }
        });
        // Loading starts only after emptyStateView has been found, because the results are shown
        // through showPodcasts, which uses it.
        loadPodcastSelection();
    }
}
