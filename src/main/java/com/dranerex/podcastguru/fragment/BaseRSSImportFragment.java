/*
 * Provides the shared import flow for fragments that add a podcast from an RSS feed URL. A
 * confirmed import dialog leads to fetchPodcastFeed, which runs an auth check; AuthCheckCallback
 * then either imports directly or asks for credentials, and CredentialsCallback calls
 * importPodcast with them. A successful import saves the podcast and any encoded credentials, then
 * opens the episode list. Subclasses supply the view that error snackbars anchor to.
 */
package com.dranerex.podcastguru.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.EpisodeListActivity;
import com.dranerex.podcastguru.activity.base.MiniPlayerBaseActivity;
import com.dranerex.podcastguru.dialog.ImportPodcastDialogFragment;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.CredentialsHelper;
import com.dranerex.podcastguru.repository.PodcastImportRepository;

import listeners.DialogButtonListener;

import providers.RepositoryProvider;

import tasks.Task;
import tasks.TaskException;

import ui.SnackbarHelper;

import utils.AppLog;

import web.UrlUtils;

public abstract class BaseRSSImportFragment extends Fragment {

    private Task<Podcast, TaskException> importTask;
    private Task<Boolean, TaskException> authTask;

    /**
     * Returns 0 when the host activity has no mini player; the value is used as the bottom offset
     * of the error snackbar.
     */
    public int getMiniPlayerHeight() {
        return (requireActivity() instanceof MiniPlayerBaseActivity) ?
                ((MiniPlayerBaseActivity)requireActivity()).getMiniPlayerHeight() :
                0;
    }

    abstract View getSnackbarAnchor();

    protected void showEmptyImportDialog() {
        showImportDialog(null, null);
    }

    /**
     * Any dialog already tagged "import_dialog" is removed in the same transaction, so only one
     * import dialog is shown. The transaction is put on the back stack so Back pops it. When
     * initialURL is null the dialog starts empty and initialName is ignored.
     */
    protected void showImportDialog(String initialURL, String initialName) {
        FragmentManager fm = getParentFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("import_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        ImportPodcastDialogFragment dialog = (initialURL != null) ? new ImportPodcastDialogFragment(initialURL, initialName)
                : new ImportPodcastDialogFragment();

        // Confirm starts the feed fetch; cancel needs no extra work here.
        dialog.setListener(new DialogButtonListener() {
            @Override
            public void onConfirm() {
                fetchPodcastFeed(dialog);
            }

            @Override
            public void onCancel() {
            }
        });

        dialog.show(ft, "import_dialog");
    }

    /**
     * An empty or null feed URL just closes the dialog. Otherwise the dialog shows progress while
     * the auth check runs, and the success path continues in AuthCheckCallback.
     */
    protected void fetchPodcastFeed(ImportPodcastDialogFragment dialog) {
        if (TextUtils.isEmpty(dialog.getFeedUrl())) {
            dialog.dismiss();
            return;
        }

        PodcastImportRepository importRepo = RepositoryProvider.getInstance().getImportRepository(requireContext());
        dialog.showProgress();

        Task<Boolean, TaskException> task = importRepo.checkAuthRequired(dialog.getFeedUrl());
        // Only the latest auth task is kept so onDestroyView can cancel it.
        authTask = task;
        // On failure the dialog is closed and a long snackbar is shown, lifted by the mini player
        // height so the player does not cover it.
        task.start(new AuthCheckCallback(this, dialog), new Task.ErrorCallback<TaskException>() {
            @Override
            public void onError(TaskException e) {
                dialog.dismiss();

                AppLog.error("PodcastGuru", "Error reading the podcast feed: " + dialog.getFeedUrl(), e);
                Snackbar snackbar = Snackbar.make(getSnackbarAnchor(), getString(R.string.error_podcast_feed), Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.appPrimaryColour));
                SnackbarHelper.show(snackbar, 0, getMiniPlayerHeight());
            }
        });
    }

    /**
     * With null credentials the feed URL is fetched as entered; otherwise the username and
     * password are embedded in the URL before fetching.
     */
    protected void importPodcast(ImportPodcastDialogFragment dialog, Credentials credentials) {
        dialog.showProgress();

        String feedURL = dialog.getFeedUrl();
        if (credentials != null) {
            feedURL = UrlUtils.addCredentials(feedURL, credentials.username, credentials.password);
        }

        // Kept in a field so onPause can cancel it. The auth-check task is cancelled in
        // onDestroyView.
        importTask = RepositoryProvider.getInstance().getImportRepository(requireContext()).fetchPodcast(feedURL);
        importTask.start(new Task.SuccessCallback<Podcast>() {
            @Override
            public void onSuccess(Podcast podcast) {
                // Order on success: close the dialog, save the podcast, save the encoded
                // credentials keyed by the saved podcast's id, then open the episode list with
                // request code 1113.
                dialog.dismiss();

                RepositoryProvider.getInstance().getPodcastRepository(requireContext()).savePodcast(podcast, null);

                if (credentials != null) {
                    String hash = CredentialsHelper.encode(credentials.username, credentials.password);
                    RepositoryProvider.getInstance().getCredentialsRepository(requireContext()).saveCredentials(podcast.getId(), hash);
                }

                Intent intent = new Intent(requireActivity(), EpisodeListActivity.class);
                intent.putExtra("key_podcast", podcast);
                ActivityCompat.startActivityForResult(requireActivity(), intent, 1113, null);
            }
        }, new Task.ErrorCallback<TaskException>() {
            @Override
            public void onError(TaskException e) {
                // On failure the dialog is left open in its error state instead of being
                // dismissed.
                dialog.showError();
                AppLog.error("PodcastGuru", "Error importing podcast", e);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (importTask != null) {
            importTask.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (authTask != null) {
            authTask.cancel();
        }
    }

    /**
     * Carries the entered username and password from CredentialsCallback to importPodcast.
     */
    static class Credentials {

        final String username;
        final String password;

        Credentials(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }
}
