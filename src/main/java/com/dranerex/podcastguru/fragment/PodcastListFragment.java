/*
 * Lists podcasts and opens a podcast's episode list activity when one is clicked. When the feed
 * URL is missing, it is first looked up by podcast key through FeedUrlResolver. Subscription
 * toggles either subscribe through PodcastHelper, which also asks for notification permission, or
 * unsubscribe through the podcast list store. When source is set, it tags an analytics event for
 * each opened podcast. The refreshing flag is cleared when a subscription change starts and set
 * again from that change's callback.
 */
package com.dranerex.podcastguru.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.EpisodeListActivity;
import com.dranerex.podcastguru.fragment.base.BasePodcastListFragment;
import com.dranerex.podcastguru.model.Podcast;

import java.util.function.Consumer;

import unnamed.Analytics;
import unnamed.ApiError;
import unnamed.AppComponents;
import unnamed.Callbacks;
import unnamed.DebugLogger;
import unnamed.FeedUrlResolver;
import unnamed.PodcastHelper;
import unnamed.MiniPlayerInsetListener;

/**
 * Shows a list of podcasts; selecting one opens its episode list.
 */
public class PodcastListFragment extends BasePodcastListFragment implements
        MiniPlayerInsetListener {

    public String source = null;
    public boolean refreshing = true;

    private String getSource() {
        return source;
    }

    private void openEpisodeList(View view, Podcast podcast) {
        // Returns without a host activity because both the intent and the transition need one.
        if (getActivity() == null) {
            return;
        }

        Intent intent = EpisodeListActivity.createPodcastIntent(getActivity(),
                podcast, false);
        // The event is logged only when a source is set and includes the podcast's index in the
        // adapter.
        if (getSource() != null) {
            Analytics.logPodcastOpened(requireContext(), getSource(),
                    podcast.getKey(), podcast.getOwner(),
                    getAdapter().indexOfPodcast(podcast));
        }
        // The clicked row's cover_art view is passed along to the transition to the episode list.
        ImageView imageView = view.findViewById(R.id.cover_art);
        PodcastHelper.startActivityWithTransition(intent, getActivity(), imageView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_podcast_list;
    }

    @Override
    public void onPodcastChanged(Podcast podcast, boolean isSubscribed) {
        setRefreshing(false);
        if (isSubscribed) {
            PodcastListFragment fragment = this;
            // When the subscribe call runs its completion callback, that callback sets refreshing
            // again.
            PodcastHelper.ensureFeedUrlAndSubscribe(getContext(),
                    podcast, newCancelable(), () -> {
                fragment.setRefreshing(true);
            });
            // The permission request follows straight after the subscribe call starts, without
            // waiting for its callback.
            requestNotificationPermission();
        } else {
            PodcastListFragment fragment = this;
            AppComponents.getInstance()
                    .getPodcastListStore(requireContext())
                    .unsubscribe(podcast,
                    newCancelable(),
                    (Consumer<Exception>) throwable -> fragment.setRefreshing(true));
        }
    }

    @Override
    public void onPodcastItemClick(View view, Podcast podcast) {
        if (TextUtils.isEmpty(podcast.getFeedUrl())) {
            // A missing or empty feed URL is resolved by podcast key before the list can open.
            FeedUrlResolver.getInstance(view.getContext()).lookupFeedUrl(podcast.getKey(),
                    new Callbacks.SuccessCallback<String>() {
                        @Override
                        public void onSuccess(String feedUrl) {
                            // A null context means the fragment detached during the lookup, so the
                            // result is dropped.
                            if (getContext() == null) {
                                return;
                            }

                            // Stored on this Podcast instance, so a later click on the same
                            // instance opens directly without a lookup.
                            podcast.setFeedUrl(feedUrl);
                            openEpisodeList(view, podcast);
                        }
                    }, new Callbacks.ErrorCallback<ApiError>() {
                        @Override
                        public void onError(ApiError error) {
                            if (getContext() == null) {
                                return;
                            }

                            // The failure is logged with the podcast owner and shown to the user
                            // as a short toast.
                            DebugLogger.error("PodcastGuru", "unable to find feedurl for: " +
                                    podcast.getOwner());

                            Toast.makeText(requireContext(), R.string.error_no_podcast_found,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            openEpisodeList(view, podcast);
        }
    }

    public boolean getRefreshing() {
        return refreshing;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }
}
