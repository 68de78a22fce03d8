/*
 * Receives the username and password from the credentials dialog, closes it, and imports the
 * original import dialog's feed with them through the fragment held by AuthCheckCallback.
 */
package com.dranerex.podcastguru.fragment;

import android.app.Dialog;

import com.dranerex.podcastguru.dialog.AuthCredentialsDialogFragment;

class CredentialsCallback implements AuthCredentialsDialogFragment.CredentialsEnteredListener {

    final AuthCheckCallback authCheckCallback;

    CredentialsCallback(AuthCheckCallback authCheckCallback) {
        this.authCheckCallback = authCheckCallback;
    }

    @Override
    public void onCredentialsEntered(Dialog authDialog, String username, String password) {
        authDialog.dismiss();
        authCheckCallback.fragment.importPodcast(authCheckCallback.dialog,
                new BaseRSSImportFragment.Credentials(username, password));
    }
}
