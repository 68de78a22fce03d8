/*
 * Handles the result of the feed auth check that BaseRSSImportFragment.fetchPodcastFeed starts. If
 * the feed needs auth, it opens a credentials dialog whose CredentialsCallback later reads this
 * object's fragment and dialog fields; otherwise it imports the feed without credentials.
 */
package com.dranerex.podcastguru.fragment;

import com.dranerex.podcastguru.dialog.AuthCredentialsDialogFragment;
import com.dranerex.podcastguru.dialog.ImportPodcastDialogFragment;

import tasks.Task;

import utils.AppLog;

class AuthCheckCallback implements Task.SuccessCallback<Boolean> {

    final BaseRSSImportFragment fragment;
    final ImportPodcastDialogFragment dialog;

    AuthCheckCallback(BaseRSSImportFragment fragment, ImportPodcastDialogFragment dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(Boolean authRequired) {
        // The Boolean is unboxed here, so a null result would throw a NullPointerException.
        if (authRequired) {
            AppLog.d("PodcastGuru", "Auth required for: " + dialog.getFeedUrl());

            AuthCredentialsDialogFragment authDialog = new AuthCredentialsDialogFragment(dialog, new CredentialsCallback(this));
            authDialog.show(fragment.getParentFragmentManager(), null);
        } else {
            fragment.importPodcast(dialog, null);
        }
    }
}
