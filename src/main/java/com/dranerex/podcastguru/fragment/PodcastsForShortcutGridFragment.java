/*
 * Feeds a podcast grid from a ShortcutViewModel and turns a tap into a shortcut pin. The view
 * model is created in onCreateView, observed from onViewCreated, and reloaded on every onResume
 * and on each retry tap. The observer treats a null list as loading, an empty list as an error
 * with a retry button, and any other list as grid content. A tap loads the podcast's artwork as a
 * bitmap with Glide, then pins the shortcut and closes the activity.
 */
package com.dranerex.podcastguru.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.fragment.base.BasePodcastGridFragment;
import com.dranerex.podcastguru.model.Podcast;

import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import unnamed.PodcastGridAdapter;
import unnamed.PodcastHelper;
import unnamed.ShortcutViewModel;
import com.bumptech.glide.request.transition.Transition;

/**
 * Grid of podcasts to pick from; picking one pins a shortcut for it and finishes the activity.
 */
public class PodcastsForShortcutGridFragment extends BasePodcastGridFragment {
    /**
     * Assigned in onCreateView, so observePodcasts, onResume and retryListener all depend on
     * onCreateView having run first.
     */
    public ShortcutViewModel viewModel;

    /**
     * Handed to the adapter by showPodcasts each time a non-empty list arrives.
     */
    public PodcastGridAdapter.OnPodcastClickListener shortcutListener = new PodcastGridAdapter.OnPodcastClickListener() {
        @Override
        public void onItemClick(View itemView, Podcast podcast) {

            // Shortcut icon size: 48dp converted to pixels.
            int iconSize = (int)Math.round(
                    getResources().getDisplayMetrics().density * 48.0) /* dp */;
            // At density 2.0 the icon size is 96 pixels, used both for the resized image URL and
            // for Glide's override size.
            Glide.with(requireActivity()).asBitmap()
                    .load(PodcastHelper.buildResizedImageUrl(podcast.getDisplayName(), iconSize, iconSize))
                    .placeholder(R.drawable.no_album_art)
                    .override(iconSize)
                    .into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource,
                                            @Nullable Transition<? super Bitmap> transition)
                {
                    // The decoded bitmap becomes the shortcut icon. Both this callback and
                    // onLoadFailed pin and then finish, so one tap always closes the activity
                    // whether or not the artwork arrives.
                    PodcastHelper.pinPodcastShortcut(getActivity(), podcast, resource, true);

                    finish();
                }

                // Left empty because the bitmap is only used inside onResourceReady.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {}

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);

                    // Pin without an icon when the image cannot be loaded.
                    PodcastHelper.pinPodcastShortcut(getActivity(), podcast, null, true);

                    finish();
                }
            });
        }
    };

    /**
     * getActivity() is null once the fragment is detached, for example if Glide calls back after
     * the user has left. The check skips finishing in that case.
     */
    private void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public final View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows the loading state at once, until the observer receives the next list.
            showLoading();
            viewModel.reload();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(ShortcutViewModel.class);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen fetches the list again.
        viewModel.reload();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observes with the view lifecycle owner, so the observer ends with the view and is added
        // again for each new view.
        observePodcasts();
    }

    @Override
    public String getAnalyticsSource() {
        // This screen reports no analytics source.
        return null;
    }

    public final void showPodcasts(@NonNull List<Podcast> podcasts,
                              PodcastGridAdapter.OnPodcastClickListener listener) {
        // Returns early when the fragment is no longer attached to an activity.
        if (getActivity() == null) {
            return;
        }
        // The first non-empty list builds the adapter. Later lists reuse it, setting the listener
        // again and replacing the data.
        if (!hasItems()) {
            initAdapter(podcasts, listener, null, null);
        } else {
            getAdapter().setItemClickListener(listener);
            getAdapter().updatePodcasts(podcasts, null, null);
        }
        showPodcastGrid();
    }

    public final void observePodcasts() {
        viewModel.getPodcasts().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<List<Podcast>>() {
            @Override
            public void onChanged(List<Podcast> podcasts) {

                // A null list means the data is still loading, which is kept separate from an
                // empty result that shows the error view.
                if (podcasts == null) {
                    showLoading();
                } else if (podcasts.isEmpty()) {
                    showErrorView(
                            getString(R.string.error_sorry),
                            getString(R.string.error_no_podcast_found),
                            getString(R.string.button_retry),
                            retryListener
                    );
                } else {
                    showPodcasts(podcasts,shortcutListener);
                }
            }
        });
    }
}
