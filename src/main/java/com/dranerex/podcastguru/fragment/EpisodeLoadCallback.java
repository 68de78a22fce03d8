/*
 * Handles a successful episode lookup started from the tools screen's history action. A found
 * episode is played using the fragment's context, and a null result shows the fragment's
 * no-history toast.
 */
package com.dranerex.podcastguru.fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dranerex.podcastguru.model.Episode;

import tasks.TaskCallbacks;
import util.UiUtils;

/**
 * Plays the loaded history episode, or shows the no-history message when there is none.
 */
class EpisodeLoadCallback implements TaskCallbacks.OnSuccess {
    @NonNull
    final ToolsFragment toolsFragment;

    EpisodeLoadCallback(@NonNull ToolsFragment toolsFragment) {
        this.toolsFragment = toolsFragment;
    }

    @Override
    public void onSuccess(Object episode) {
        // The task delivers an untyped result, so anything other than an Episode or null fails
        // this cast.
        onEpisodeLoaded((Episode) episode);
    }

    public void onEpisodeLoaded(@Nullable Episode episode) {
        if (episode != null) {
            UiUtils.playEpisode(toolsFragment.requireContext(), episode);
        } else {
            toolsFragment.showNoHistory();
        }
    }
}
