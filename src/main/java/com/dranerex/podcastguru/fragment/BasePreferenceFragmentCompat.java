/*
 * Holds shared dialog and data-access helpers for preference screens. showConfirmDialog builds a
 * two-button AlertDialog and gives each button a small static listener. Each listener closes the
 * dialog and then calls one side of a shared DialogCallback. The five repository getters each ask
 * the RepositoryProvider singleton for a repository. They pass the fragment's current context, so
 * they should be called while the fragment is attached.
 */
package com.dranerex.podcastguru.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import com.dranerex.podcastguru.repository.EpisodeRepository;
import com.dranerex.podcastguru.repository.FeedRepository;
import com.dranerex.podcastguru.repository.PlaylistRepository;
import com.dranerex.podcastguru.repository.PodcastRepository;
import com.dranerex.podcastguru.repository.SubscriptionRepository;

import listener.DialogCallback;
import provider.RepositoryProvider;

/**
 * Subclasses inherit both the confirm dialog and the repository shortcuts.
 */
public abstract class BasePreferenceFragmentCompat extends PreferenceFragmentCompat {

    /**
     * Static nested class, so it keeps only the callback and no reference to the fragment.
     */
    private static class PositiveClickListener implements DialogInterface.OnClickListener {

        private final DialogCallback callback;

        private PositiveClickListener(DialogCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            onPositiveClick(callback, dialog, which);
        }
    }

    private static class NegativeClickListener implements DialogInterface.OnClickListener {

        private final DialogCallback callback;

        private NegativeClickListener(DialogCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            onNegativeClick(callback, dialog, which);
        }
    }

    /**
     * Public static entry point that both the listener and other code can use; it forwards to the
     * private dismiss-then-call helper.
     */
    public static void onPositiveClick(DialogCallback callback, DialogInterface dialog, int which) {
        dismissAndCallPositive(callback, dialog, which);
    }

    public static void onNegativeClick(DialogCallback callback, DialogInterface dialog, int which) {
        dismissAndCallNegative(callback, dialog, which);
    }

    /**
     * The dialog is dismissed before onPositive runs, so the callback always runs after the dialog
     * has closed.
     */
    private static void dismissAndCallPositive(DialogCallback callback, DialogInterface dialog, int which) {
        dialog.dismiss();
        callback.onPositive();
    }

    /**
     * Same order as the positive path, but it ends in onNegative.
     */
    private static void dismissAndCallNegative(DialogCallback callback, DialogInterface dialog, int which) {
        dialog.dismiss();
        callback.onNegative();
    }

    /**
     * requireContext throws IllegalStateException if the fragment is not attached. Both buttons
     * share one callback object, which gets exactly one of its two methods depending on the button
     * pressed.
     */
    public void showConfirmDialog(String title, String message, Drawable icon, String positive,
                                  String negative, DialogCallback dialogCallback) {
        AlertDialog.Builder alert = new AlertDialog.Builder(requireContext());
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setIcon(icon);
        alert.setPositiveButton(positive, new PositiveClickListener(dialogCallback));
        alert.setNegativeButton(negative, new NegativeClickListener(dialogCallback));
        alert.create().show();
    }

    /**
     * getContext returns null while the fragment is detached, and that null is passed to the
     * provider as is.
     */
    public PodcastRepository getPodcastRepository() {
        return RepositoryProvider.getInstance().getPodcastRepository(getContext());
    }

    public EpisodeRepository getEpisodeRepository() {
        return RepositoryProvider.getInstance().getEpisodeRepository(getContext());
    }

    public FeedRepository getFeedRepository() {
        return RepositoryProvider.getInstance().getFeedRepository(getContext());
    }

    public SubscriptionRepository getSubscriptionRepository() {
        return RepositoryProvider.getInstance().getSubscriptionRepository(getContext());
    }

    public PlaylistRepository getPlaylistRepository() {
        return RepositoryProvider.getInstance().getPlaylistRepository(getContext());
    }

}
