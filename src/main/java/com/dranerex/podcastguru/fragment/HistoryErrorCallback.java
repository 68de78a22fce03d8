/*
 * Handles a failed episode lookup from the tools screen's history action. It logs the task error
 * and then shows the same no-history toast that an empty history gets.
 */
package com.dranerex.podcastguru.fragment;

import androidx.annotation.NonNull;

import common.AppLog;
import tasks.TaskCallbacks;
import tasks.TaskError;

/**
 * Logs a failure to load the history episode and shows the no-history message.
 */
class HistoryErrorCallback implements TaskCallbacks.OnError {
    @NonNull
    final ToolsFragment toolsFragment;

    HistoryErrorCallback(@NonNull ToolsFragment toolsFragment) {
        this.toolsFragment = toolsFragment;
    }

    @Override
    public void onError(Object error) {
        // The error arrives untyped, so a value that is not a TaskError fails this cast before
        // anything is logged.
        onEpisodeError((TaskError) error);
    }

    public void onEpisodeError(@NonNull TaskError error) {
        AppLog.error("PodcastGuru", "Error loading history playlist episode", error);
        toolsFragment.showNoHistory();
    }
}
