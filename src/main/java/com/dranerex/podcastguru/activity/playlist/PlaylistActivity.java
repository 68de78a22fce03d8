/*
 * Shows one playlist's episodes, choosing between the offline episodes list and a playlist
 * fragment based on a PlaylistInfo passed in the launching intent. createIntent packs that info
 * together with the playlist's first entry as an album art URI. onCreate reads the URI back and
 * uses Glide to load a small bitmap of it. The bitmap's dominant color, dimmed, tints the toolbar,
 * the root layout and the status bar. The base onCreate runs first because it creates the fragment
 * and assigns toolbar and rootLayout, which the color callback uses.
 */
package com.dranerex.podcastguru.activity.playlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.base.SingleFragmentEpisodeListBaseActivity;
import com.dranerex.podcastguru.fragment.OfflineEpisodesListFragment;
import com.dranerex.podcastguru.fragment.playlist.PlaylistFragment;
import com.dranerex.podcastguru.playlist.model.ExtPlaylistInfo;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;

import unnamed.Analytics;
import unnamed.DebugLogger;
import com.bumptech.glide.request.target.CustomTarget;
import unnamed.PodcastHelper;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import com.bumptech.glide.request.transition.Transition;

public class PlaylistActivity extends SingleFragmentEpisodeListBaseActivity {
    public String firstAlbumArtUri;

    public static Intent createIntent(Context context, ExtPlaylistInfo playlistInfo) {
        Intent intent = new Intent(context, PlaylistActivity.class);
        intent.putExtra("key_extra_playlist_info", playlistInfo.toPlaylistInfo());

        // Get the first album art to use for the background
        @Nullable String albumArtkUri = playlistInfo.getEntries().stream().findFirst().orElse(null);
        intent.putExtra("key_extra_first_album_art_uri", albumArtkUri);
        return intent;
    }

    @Override
    public void navigateUp() {
        // Uses onBackPressed directly instead of the base class's dispatcher route.
        onBackPressed();
    }

    public final void loadBackgroundArt() {
        if (firstAlbumArtUri == null) {
            return;
        }

        com.bumptech.glide.Glide.with(this)
                .asBitmap()
                .load(firstAlbumArtUri)
                .override(120, 120)
                .into(new CustomTarget() {
                    public void onBitmapReady(Bitmap resource, Transition transition) {
                        int defaultColor = ContextCompat.getColor(PlaylistActivity.this, R.color.appPrimaryColour);

                        // Falls back to the app's primary color when Palette finds no dominant
                        // swatch.
                        int color = Palette.from(resource)
                                .generate()
                                .getDominantColor(defaultColor);

                        color = PodcastHelper.dimColor(color, 0.7f);

                        // The same dimmed color goes to the toolbar, the root layout and the
                        // status bar so that they match.
                        toolbar.setBackgroundColor(color);
                        rootLayout.setBackgroundColor(color);
                        getWindow().setStatusBarColor(color);
                    }

                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        // CustomTarget is used raw here, so the resource arrives as Object and is
                        // cast; asBitmap makes the loaded resource a Bitmap.
                        onBitmapReady((Bitmap) resource, transition);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firstAlbumArtUri = getIntent().getStringExtra("key_extra_first_album_art_uri");
        // Runs after super.onCreate so that toolbar and rootLayout are assigned before the
        // asynchronous callback can use them.
        loadBackgroundArt();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(this, "PlaylistView");
    }

    @Override
    public Fragment createMainFragment() {
        // A missing extra returns null, and the base class then logs the problem and finishes.
        PlaylistInfo playlistInfo = getIntent().getParcelableExtra("key_extra_playlist_info");
        if (playlistInfo == null) {
            DebugLogger.error("PodcastGuru", "PlaylistActivity started without a playlist");
            return null;
        }

        // The id "offline" selects the offline episodes list instead of a playlist fragment.
        if ("offline".equals(playlistInfo.getId())) {
            return new OfflineEpisodesListFragment();

        } else {
            return PlaylistFragment.newInstance(playlistInfo);
        }
    }
}
