/*
 * Shows a single playlist by hosting a PlaylistFragment, or an OfflineEpisodesListFragment when
 * the id is "offline", under a toolbar and mini player. While resumed it observes the playlist
 * from the repository to set the toolbar title and tint the toolbar and status bar from the first
 * episode's artwork, and keeps a MediaBrowser connection to get transport controls. For playlists
 * outside the built-in ids, the options menu offers rename, which saves through the repository and
 * rolls the name back on failure, and delete, which runs confirmation, then repository delete,
 * then an optional transport-control call, then finish.
 */
package com.dranerex.podcastguru.activity;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dranerex.kitchensink.audio.PodcastAudioService;
import com.dranerex.kitchensink.dialog.ConfirmationDialogFragment;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.dialog.RenamePlaylistDialogFragment;
import com.dranerex.podcastguru.fragment.OfflineEpisodesListFragment;
import com.dranerex.podcastguru.fragment.PlaylistFragment;
import com.dranerex.podcastguru.model.Episode;

import common.Logger;

import dialog.ConfirmationListener;

import unnamed.Analytics;
import helpers.Utils;

import player.PlaybackManager;

import playlists.Playlist;
import playlists.PlaylistEntry;

import repository.RepositoryProvider;

import tasks.Cancellable;
import tasks.TaskException;

import java.util.List;
import java.util.Objects;

/**
 * An Activity that displays a single playlist.
 */
public class PlaylistActivity extends MiniPlayerBaseActivity implements RenamePlaylistDialogFragment.RenameListener {
    /**
     * Read from the intent extra in onCreate and used for fragment choice, menu visibility and
     * every repository call; a missing extra leaves it null.
     */
    private String playlistId;
    private MediaBrowserCompat mediaBrowser;
    /**
     * Stays null until the media browser connects, or if building the controller throws, so
     * onDeleteResult checks it before use.
     */
    private MediaControllerCompat.TransportControls mediaController;
    /**
     * Assigned in onResume and cancelled in onPause, so playlist updates arrive only while the
     * activity is resumed.
     */
    private Cancellable playlistSubscription;
    /**
     * Latest playlist from the observer; null until the first load, and changed in place by
     * onPlaylistRenamed.
     */
    private Playlist playlistDetails;
    private Toolbar toolbar;
    /**
     * Kept as a field so the anonymous listener can dismiss the dialog it belongs to.
     */
    private ConfirmationDialogFragment confirmationDialog;
    private PlaylistFragment playlistFragment;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_playlist;
    }

    @Override
    protected int getMiniPlayerContainerId() {
        return R.id.mini_player_container;
    }

    @Override
    protected int getCastMiniPlayerContainerId() {
        return R.id.cast_mini_player_container;
    }

    @Override
    protected Fragment getContentFragment() {
        return playlistFragment;
    }

    @Override
    protected int getMiniPlayerId() {
        return R.id.mini_player;
    }

    @Override
    public void onBackPressed() {
        if (!handleBackPressed(getSupportFragmentManager())) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        playlistId = getIntent().getStringExtra("key_extra_playlist_id");

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's navigation icon goes through onBackPressed, so fragments get the first
        // chance to consume it via handleBackPressed.
        toolbar.setNavigationOnClickListener(view -> PlaylistActivity.this.onNavigationClicked(view));

        // Calling equals on the literal keeps a missing extra (null id) from throwing and selects
        // the regular fragment.
        if ("offline".equals(playlistId)) {
            playlistFragment = new OfflineEpisodesListFragment();
        } else {
            playlistFragment = PlaylistFragment.newInstance(playlistId);
        }

        // After recreation the fragment manager restores the fragment tagged "main"; reusing it
        // drops the new instance and avoids stacking a second copy in the container.
        Fragment existingFragment = getSupportFragmentManager().findFragmentByTag("main");
        if (existingFragment instanceof PlaylistFragment) {
            playlistFragment = (PlaylistFragment) existingFragment;
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, playlistFragment, "main")
                    .commit();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Built once here but connected in onResume and disconnected in onPause; the last argument
        // passes no root hints.
        mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, PodcastAudioService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        try {
                            // The session token is only usable after connection, so the controller
                            // is built in this callback; any exception is logged and leaves
                            // mediaController null.
                            MediaSessionCompat.Token token = mediaBrowser.getSessionToken();
                            MediaControllerCompat mediaControllerCompat = new MediaControllerCompat(PlaylistActivity.this, token);
                            mediaController = mediaControllerCompat.getTransportControls();
                        } catch (Exception e) {
                            Logger.error("PodcastGuru", "Error initializing the MediaController", e);
                        }
                    }

                    @Override
                    public void onConnectionFailed() {
                        Logger.info("PodcastGuru", PlaylistActivity.class.getSimpleName() + ": MediaBrowser connection failed");
                    }

                    @Override
                    public void onConnectionSuspended() {
                        Logger.info("PodcastGuru", PlaylistActivity.class.getSimpleName() + ": MediaBrowser connection suspended");
                    }
                }, null);
    }

    private void onNavigationClicked(View view) {
        onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Built-in playlists (ids in BUILT_IN_PLAYLIST_IDS) get no rename or delete items.
        if (shouldShowPlaylistMenu()) {
            getMenuInflater().inflate(R.menu.options_activity_playlist, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    private boolean shouldShowPlaylistMenu() {
        return !PlaylistEntry.BUILT_IN_PLAYLIST_IDS.contains(playlistId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_rename_playlist) {
            // The dialog reports the new name back through onPlaylistRenamed, which this activity
            // implements as RenameListener.
            new RenamePlaylistDialogFragment().show(getSupportFragmentManager(), null);
        } else if (id == R.id.menu_delete_playlist) {
            confirmDeletePlaylist();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mediaBrowser.disconnect();
        // Safe to cancel unconditionally because onResume always assigns a new subscription before
        // any pause.
        playlistSubscription.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.logScreenView(this, "PlaylistView");

        mediaBrowser.connect();

        // Each change to the stored playlist is delivered to onPlaylistLoaded; no error callback
        // is given.
        playlistSubscription = RepositoryProvider.getInstance().getPlaylistRepository(this).observePlaylist(playlistId,
                this::onPlaylistLoaded, null);
    }

    private void onPlaylistLoaded(Playlist playlist) {
        playlistDetails = playlist;

        ActionBar actionBar = getSupportActionBar();
        // Throws if there is no action bar; onCreate installs the toolbar as one before any load
        // can arrive.
        Objects.requireNonNull(actionBar);
        actionBar.setTitle(playlist.getName());

        List<Episode> episodes = playlist.getEpisodes();
        // An empty playlist keeps the default toolbar colour, since artwork comes only from the
        // first episode.
        if (!episodes.isEmpty()) {
            loadCoverArt(episodes.get(0));
        }
    }

    private void confirmDeletePlaylist() {
        confirmationDialog = ConfirmationDialogFragment.newInstance(R.string.delete,
                R.string.confirm_delete_playlist_msg, new ConfirmationListener() {
                    @Override
                    public void onDialogCancelled() {
                        confirmationDialog.dismiss();
                    }

                    @Override
                    public void onDialogOk() {
                        confirmationDialog.dismiss();
                        Logger.info("PodcastGuru", "Deleting playlist: "
                                + (playlistDetails == null ? playlistId : playlistDetails.getName()));
                        deletePlaylist();
                    }
                });

        confirmationDialog.show(getSupportFragmentManager(), "ConfirmationDialogFragment");
    }

    public void deletePlaylist() {
        RepositoryProvider.getInstance().getPlaylistRepository(this)
                .deletePlaylist(playlistId,
                        this::onDeleteResult,
                        this::onDeleteFailure);
    }

    private void onDeleteResult(Boolean deleted) {
        // false means the repository did not delete; a thrown error goes to onDeleteFailure
        // instead.
        if (deleted) {
            // The transport-control call is made only when playback is active and the current
            // playing playlist is the one just deleted.
            if (PlaybackManager.getInstance(this).getState() == PlaybackManager.State.ACTIVE
                    && PlaybackManager.getInstance(this).getCurrentPlaylistId().equals(playlistId)) {
                if (mediaController != null) {
                    mediaController.f();
                }
            }

            // The activity closes after a successful delete even if no media controller was
            // available.
            finish();
        } else {
            Logger.warn("PodcastGuru", "We couldn't delete this playlist!");
            Toast.makeText(this, R.string.error_deleting_playlist, Toast.LENGTH_SHORT).show();
        }
    }

    private void onDeleteFailure(TaskException error) {
        Logger.error("PodcastGuru", "We couldn't delete a playlist!", error);
        Toast.makeText(this, R.string.error_deleting_playlist, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPlaylistRenamed(String playlistName) {
        // The name is set on the held object before saving so getInfo carries it.
        String previousName = playlistDetails.getName();
        playlistDetails.setName(playlistName);

        RepositoryProvider.getInstance().getPlaylistRepository(this)
                .updatePlaylist(playlistDetails.getInfo(), r -> onRenameSuccess(playlistName, r), error -> {
                    // The unsaved name is put back.
                    playlistDetails.setName(previousName);
                    onRenameFailure(error);
                });
    }

    private void onRenameSuccess(String playlistName, Void result) {
        // The title changes only after the repository confirms the update.
        toolbar.setTitle(playlistName);
    }

    private void onRenameFailure(TaskException error) {
        Logger.error("PodcastGuru", "Failed to rename playlist", error);
        Toast.makeText(this, R.string.error_to_rename_playlist, Toast.LENGTH_LONG).show();
    }

    private void loadCoverArt(Episode episode) {
        // A bitmap request is built from the episode's getSeasonEpisodeTitle value and sized to
        // 120 by 120 pixels.
        RequestBuilder<Bitmap> task = Glide.with(this).c()
                .H0(episode.getSeasonEpisodeTitle()).override(120, 120);

        task.y0(new l5.d_2() {
            public void onBitmapLoaded(Bitmap resource, m5.d_2 transition) {
                final int defaultColour = ContextCompat.getColor(PlaylistActivity.this, R.color.appPrimaryColour);
                int colour = x2.b_2.b(resource).a().i(defaultColour);
                // The derived colour is darkened by a factor of 0.7 and applied to both toolbar
                // and status bar so they match.
                colour = Utils.darkenColor(colour, 0.7f);
                toolbar.setBackgroundColor(colour);
                getWindow().setStatusBarColor(colour);
            }

            @Override
            public void e(Drawable placeholder) {
            }

            @Override
            public void h(Object resource, m5.d_2 transition) {
                // Casts the delivered resource to Bitmap and forwards it, so a non-bitmap resource
                // would throw ClassCastException.
                onBitmapLoaded((Bitmap) resource, transition);
            }
        });
    }
}
