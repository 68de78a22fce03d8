/*
 * Base preference screen that bundles helpers for its subclasses. It provides a Context that falls
 * back to the application when the fragment is detached, toasts built on that context, a
 * two-button confirmation dialog and a lifecycle-bound cancellation flag. It also has getters that
 * fetch shared stores from the AppComponents singleton. The store getters pass getContext(), which
 * is null while detached, whereas the toast helpers go through getSafeContext.
 */
package com.dranerex.podcastguru.fragment.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import com.dranerex.podcastguru.application.PgApplication;

import unnamed.AppComponents;
import unnamed.AudioRepository;
import unnamed.Cancelable;
import unnamed.ConfirmationListener;
import unnamed.EpisodeRepository;
import unnamed.FeedCacheStore;
import unnamed.LifecycleCancellationFlag;
import unnamed.PodcastListStore;
import unnamed.PodcastSettings;
import unnamed.SettingsStore;

public abstract class BasePreferenceFragmentCompat extends PreferenceFragmentCompat {

    /**
     * Returns the fragment's context while attached and the application instance otherwise, so
     * toasts can still be shown after the fragment detaches.
     */
    public Context getSafeContext() {
        Context c = getContext();
        if (c != null) {
            return c;
        } else {
            return PgApplication.getInstance();
        }
    }

    public AudioRepository getAppSettings() {
        return AudioRepository.getInstance(getContext());
    }

    public void showToastMessage(String msg, int toastLength) {
        Toast.makeText(getSafeContext(), msg, toastLength).show();
    }

    public void showToastResource(int id, int toastLength) {
        Toast.makeText(getSafeContext(), id, toastLength).show();
    }

    /**
     * Uses requireContext, so unlike the toasts it throws when the fragment is detached. Each
     * button dismisses the dialog before notifying the listener, which must be non-null. Closing
     * the dialog another way, such as with back, calls neither callback.
     */
    public void showConfirmDialog(String title, String msg, Drawable icon, String okMsg,
                                  String cancelMsg, ConfirmationListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setIcon(icon);

        builder.setPositiveButton(okMsg, (dialog, which) -> {
            dialog.dismiss();
            listener.onConfirm();
        });
        builder.setNegativeButton(cancelMsg, (dialog, which) -> {
            dialog.dismiss();
            listener.onCancel();
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Each call returns a new flag bound to this fragment.
     */
    public Cancelable createHelper() {
        return new LifecycleCancellationFlag(this);
    }

    /**
     * Each store getter looks up its instance from AppComponents on every call instead of caching
     * it in this fragment.
     */
    public FeedCacheStore getQueueManager() {
        return AppComponents.getInstance().getFeedCacheStore(getContext());
    }

    public SettingsStore getStorageManager() {
        return AppComponents.getInstance().getSettingsStore(getContext());
    }

    public PodcastSettings getDownloader() {
        return AppComponents.getInstance().getPodcastSettings(getContext());
    }

    public EpisodeRepository getFeedManager() {
        return AppComponents.getInstance().getEpisodeRepository(getContext());
    }

    public PodcastListStore getSearchManager() {
        return AppComponents.getInstance().getPodcastListStore(getContext());
    }

}
