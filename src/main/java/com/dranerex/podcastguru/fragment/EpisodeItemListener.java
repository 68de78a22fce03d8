/*
 * Receives the episode adapter's callbacks and routes them to the owning
 * PodcastEpisodeListFragment. Selection events start or retitle the fragment's action mode, which
 * it shares with EpisodeActionModeCallback through the public actionMode field. Clicks lead to
 * download, play or pause, episode handling, or opening a podcast, and check toggles subscribe or
 * unsubscribe through the view model. setEpisodeList attaches a new instance every time the list
 * is replaced.
 */
package com.dranerex.podcastguru.fragment;

import android.view.View;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;


import unnamed.EpisodeAdapterBase;
import unnamed.EpisodeItem;
import unnamed.PodcastHelper;

/**
 * Handles call-backs from the episode adapter.
 */
public class EpisodeItemListener extends EpisodeAdapterBase.Listener {

    private final PodcastEpisodeListFragment outer;

    public EpisodeItemListener(PodcastEpisodeListFragment episodeListFragment) {
        outer = episodeListFragment;
    }

    @Override
    public void onSelectionStarted() {
        // No action mode starts while the fragment is loading, so actionMode may stay null during
        // a selection.
        if (outer.isLoading()) {
            return;
        }
        // Stored on the fragment so that count changes and the action mode callback can retitle or
        // finish the same mode.
        outer.actionMode = outer.startActionMode();
        outer.actionMode.setTitle(Integer.toString(outer.episodeAdapter.getSelectedCount()));
    }

    @Override
    public void onSelectionCountChanged(int n) {
        // Null-checked because counts can change when no mode was started, for example when the
        // start was skipped during loading.
        if (outer.actionMode != null) {
            outer.actionMode.setTitle(Integer.toString(n));
        }
    }

    @Override
    public void onDownloadClick(FeedItem feedItem) {
        // Only Episode instances are downloaded; other FeedItem types are ignored.
        if (feedItem instanceof Episode)
            outer.downloadEpisode((Episode) feedItem);
    }

    @Override
    public void onPlayClick(FeedItem feedItem) {
        outer.togglePlayPause(feedItem);
    }

    @Override
    public void onItemClick(View view, EpisodeItem episodeItem) {
        // An episode wins over a podcast; an item with neither does nothing.
        if (episodeItem.getEpisode() != null) {
            outer.handleItemSelected(episodeItem.getEpisode());
        } else if (episodeItem.getPodcast() != null) {
            outer.openPodcast(view, episodeItem.getPodcast());
        }
    }

    @Override
    public void onArtClick(View view, FeedItem feedItem) {
        Podcast podcast = outer.viewModel.getPodcast();
        // Art of an episode from the podcast already shown (collection id equals the podcast key)
        // opens the photo view; otherwise the episode's podcast is loaded and opened.
        if (podcast != null && podcast.getKey().equals(feedItem.getCollectionId())) {
            PodcastHelper.openPhotoView(outer.getActivity(),
                    feedItem.getArtworkUrl(), feedItem.getTitle(),
                    outer.findCoverArt(view));
        } else {
            // Look up the episode's podcast and open it.
            outer.getPodcastRepository().loadPodcastForEpisode(feedItem.getId(),
                    outer.createBoostCallback(), result -> {
                Podcast p = result.getData();
                // A null result opens nothing.
                if (p != null) {
                    outer.openPodcast(view, p);
                }
            });
        }
    }

    @Override
    public void onCheckedChanged(Podcast podcast, boolean checked) {
        if (checked) {
            outer.viewModel.subscribe(podcast);
        } else {
            outer.viewModel.unsubscribe(podcast);
        }
    }
}
