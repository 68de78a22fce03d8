/*
 * Drives the playlist features through real activities and fragments, using the catalog server set
 * up by AppTests.WithServer. Each test follows a screen change by reading the next started intent
 * from the launching activity's shadow, then opening it with AppTests.launch. Results are fed back
 * by hand with receiveResult. The helpers select MainActivity's Playlists tab and wait for its
 * grid fragment, find grid cards or repository playlists by name, and subscribe to catalog
 * podcasts. Checks are made both on the screens and in PlaylistRepository, and in the last test in
 * the Firestore documents written by cloud sync.
 */
package com.dranerex.podcastguru.playlists;

import static com.dranerex.podcastguru.AppTests.dialogIn;
import static com.dranerex.podcastguru.AppTests.fragmentOf;
import static com.dranerex.podcastguru.AppTests.launch;
import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.AppTestRunner;
import com.dranerex.podcastguru.AppTests;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.MainActivity;
import com.dranerex.podcastguru.activity.playlist.CreatePlaylistActivity;
import com.dranerex.podcastguru.activity.playlist.PlaylistActivity;
import com.dranerex.podcastguru.activity.playlist.SmartPlaylistEditActivity;
import com.dranerex.podcastguru.fragment.LibraryGridFragment;
import com.dranerex.podcastguru.fragment.MyPodcastsFragment;
import com.dranerex.podcastguru.fragment.playlist.PlaylistFragment;
import com.dranerex.podcastguru.fragment.playlist.PlaylistsGridFragment;
import com.dranerex.podcastguru.fragment.playlist.SmartPlaylistEditFragment;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.playlist.model.ExtPlaylistInfo;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Catalog;
import unnamed.AppComponents;
import unnamed.PlaylistRepository;
import unnamed.PodcastHelper;

/** Playlists from the Playlists tab: create, view, rename, smart playlist edit, add to playlist, history. */
@RunWith(AppTestRunner.class)
public class PlaylistsTest extends AppTests.WithServer {
    PlaylistRepository playlists() {
        return AppComponents.getInstance().getPlaylistRepository(app);
    }

    /**
     * Returns the first playlist whose getType equals the name, or null when none matches. Tests
     * use the null result to assert that an old name is gone.
     */
    PlaylistInfo playlistNamed(String name) {
        for (PlaylistInfo info : playlists().getPlaylists()) {
            if (name.equals(info.getType())) {
                return info;
            }
        }
        return null;
    }

    /**
     * AppTests.subscribe returns its episodes untyped; each is cast to Episode, keeping their
     * order, so get(0) is the first episode added to the catalog.
     */
    List<Episode> subscribe(Catalog.Podcast podcast) throws Exception {
        List<Episode> episodes = new ArrayList<>();
        for (Object item : AppTests.subscribe(app, podcast).episodes) {
            episodes.add((Episode) item);
        }
        return episodes;
    }

    /** MainActivity with the Playlists tab of My podcasts shown; returns the grid fragment. */
    PlaylistsGridFragment openPlaylistsTab(MainActivity main) throws Exception {
        // Nav item 0 brings up the fragment tagged "MyPodcastsFragment". The wait returns null
        // until it is resumed, because its viewPager is used right after.
        main.onNavItemSelected(0);
        MyPodcastsFragment podcasts = waitFor(() -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag("MyPodcastsFragment");
            return shown != null && shown.isResumed() ? (MyPodcastsFragment) shown : null;
        });
        // Passing false switches to the Playlists page at once instead of scrolling.
        podcasts.viewPager.setCurrentItem(podcasts.getTabPosition(MyPodcastsFragment.Tab.PLAYLISTS), false);
        return waitFor(() -> {
            for (Fragment child : podcasts.getChildFragmentManager().getFragments()) {
                if (child instanceof PlaylistsGridFragment && child.isResumed()) {
                    return (PlaylistsGridFragment) child;
                }
            }
            return null;
        });
    }

    /**
     * The grid's adapter is created and filled asynchronously. Returning null until the adapter
     * exists and lists a card with this name keeps waitFor retrying.
     */
    ExtPlaylistInfo cardOf(PlaylistsGridFragment grid, String name) throws Exception {
        return waitFor(() -> {
            if (grid.adapter == null) {
                return null;
            }
            for (ExtPlaylistInfo info : grid.adapter.getPlaylists()) {
                if (name.equals(info.getType())) {
                    return info;
                }
            }
            return null;
        });
    }

    @Test
    public void createOpenAndRenameAPlaylistFromThePlaylistsTab() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        PlaylistsGridFragment grid = openPlaylistsTab(main);

        // The create menu item starts CreatePlaylistActivity for a result. Robolectric does not
        // launch it, so the intent is taken from main's shadow and launched here.
        grid.onOptionsItemSelected(new RoboMenuItem(R.id.menu_create_playlist));
        Intent createIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        CreatePlaylistActivity create = launch(CreatePlaylistActivity.class, createIntent);
        ((EditText) create.findViewById(R.id.playlist_name)).setText("  road trip ");
        // The name is typed with spaces around it, and the card is later found as "road trip", so
        // creation is expected to trim it.
        create.findViewById(R.id.button_create).performClick();
        waitFor(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // The activity result is handed back to main by hand so the grid can pick up the new
        // playlist.
        shadowOf(main).receiveResult(createIntent, Activity.RESULT_OK, null);

        ExtPlaylistInfo card = cardOf(grid, "road trip");
        grid.onPlaylistClick(card);
        PlaylistActivity playlistScreen = launch(PlaylistActivity.class, shadowOf(main).getNextStartedActivity());
        PlaylistFragment fragment = fragmentOf(playlistScreen, PlaylistFragment.class);
        waitFor(() -> "road trip".equals(String.valueOf(playlistScreen.toolbar.getTitle())));
        // These are the exact menu entries for a user playlist, in order.
        assertEquals(List.of("Filter completed", "Sort newest first", "Sort oldest first", "Delete playlist", "Rename playlist"),
                AppTests.menuTexts(playlistScreen));

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_rename_playlist));
        AlertDialog rename = dialogIn(fragment, DialogFragment.class);
        ((EditText) rename.findViewById(R.id.playlist_name_et)).setText("weekend drive");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // "weekend drive" is entered but "Weekend drive" is expected, so renaming capitalises the
        // first letter, while creation kept "road trip" as typed.
        waitFor(() -> "Weekend drive".equals(String.valueOf(playlistScreen.toolbar.getTitle())));
        waitFor(() -> playlistNamed("Weekend drive") != null);
        assertNull(playlistNamed("road trip"));
        // The id is unchanged, so the rename updates the existing playlist rather than creating a
        // new one.
        assertEquals(card.getId(), playlistNamed("Weekend drive").getId());
    }

    @Test
    public void favoritesOfferDeleteAllAndItEmptiesThem() throws Exception {
        Catalog.Podcast podcast = server.catalog.addPodcast("Liked Cast", "Host");
        podcast.addEpisode("Loved it", 60);
        Episode episode = subscribe(podcast).get(0);
        // This is fully qualified because the imported PlaylistRepository is a different class.
        com.dranerex.podcastguru.repository.local.PlaylistRepository.setEpisodeIsFavorite(app, episode.getEpisodeId(), true);

        // Favorites is opened directly from a PlaylistInfo extra with id "favorites", the same id
        // whose contents are checked at the end.
        PlaylistActivity favorites = Robolectric.buildActivity(PlaylistActivity.class, new Intent(app, PlaylistActivity.class)
                .putExtra("key_extra_playlist_info", new PlaylistInfo("favorites", "favorites", "Favorites", null, false))).setup().get();
        PlaylistFragment fragment = fragmentOf(favorites, PlaylistFragment.class);
        // The test waits until the favorited episode is listed before reading the menu.
        waitFor(() -> fragment.getEpisodeAdapter() != null && fragment.getEpisodeAdapter().getItemCount() > 0);
        assertTrue(AppTests.menuTexts(favorites).contains("Delete all"));
        assertTrue(shadowOf(favorites).clickMenuItem(R.id.menu_delete_all));
        dialogIn(fragment, DialogFragment.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog finishes the screen, and the favorites contents are then polled
        // until they are empty.
        waitFor(favorites::isFinishing);
        waitFor(() -> playlists().loadPlaylistContents("favorites").getEpisodeIds().isEmpty());
    }

    @Test
    public void smartPlaylistNeedsAPodcastAndSavesPodcastsAndLimits() throws Exception {
        Catalog.Podcast podcast = server.catalog.addPodcast("Smart Cast", "Host");
        podcast.addEpisode("Part one", 60);
        subscribe(podcast);
        // The edit screen takes the subscription list's first value: wait until the list holds the new podcast.
        waitFor(() -> AppComponents.getInstance().getPodcastListStore(app).getAllLiveList().getValue() instanceof List
                && !((List<?>) AppComponents.getInstance().getPodcastListStore(app).getAllLiveList().getValue()).isEmpty());
        CreatePlaylistActivity create = Robolectric.buildActivity(CreatePlaylistActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.playlist_name)).setText("Daily");
        ((RadioGroup) create.findViewById(R.id.playlist_type_rg)).check(R.id.playlist_type_smart_rb);
        // With the smart type chosen, Create starts SmartPlaylistEditActivity for a result; its
        // intent is launched by hand below.
        create.findViewById(R.id.button_create).performClick();

        Intent editIntent = shadowOf(create).getNextStartedActivityForResult().intent;
        SmartPlaylistEditActivity edit = launch(SmartPlaylistEditActivity.class, editIntent);
        SmartPlaylistEditFragment fragment = fragmentOf(edit, SmartPlaylistEditFragment.class);
        waitFor(() -> fragment.getAdapter() != null);
        // A height above zero for both limit rows shows they are laid out and not hidden.
        assertTrue(edit.findViewById(R.id.episode_age_limit_layout).getHeight() > 0 && edit.findViewById(R.id.episode_number_limit_layout).getHeight() > 0);

        // Saving with no podcast chosen only shows the toast; no "Daily" playlist is stored.
        fragment.saveButton.performClick();
        assertEquals(app.getString(R.string.select_at_least_one_podcast), ShadowToast.getTextOfLatestToast());
        assertNull(playlistNamed("Daily"));

        Podcast subscribed = new Podcast();
        subscribed.setKey(String.valueOf(podcast.id));
        // A Podcast with only its key set is passed as the chosen podcast. That key is later read
        // back from the saved smart playlist.
        fragment.onPodcastChanged(subscribed, true);
        // The limits are given as strings under their keys and read back from the repository as
        // the ints 5 and 14.
        fragment.onValueSet("episode_number_limit", "5");
        fragment.onValueSet("episode_age_limit", "14");
        fragment.saveButton.performClick();

        waitFor(edit::isFinishing);
        // Passing the editor's OK result back to the create screen is what makes it finish.
        shadowOf(create).receiveResult(editIntent, Activity.RESULT_OK, null);
        assertTrue(create.isFinishing());
        PlaylistInfo daily = playlistNamed("Daily");
        assertTrue(daily.isEnabled());
        assertEquals(5, playlists().getNumberLimit(daily.getId()));
        assertEquals(14, playlists().getAgeLimit(daily.getId()));
        List<List<String>> podcasts = new ArrayList<>();
        // The podcast ids load asynchronously into the list. The single delivered list must hold
        // only this podcast's id.
        playlists().loadSmartPlaylistPodcasts(daily.getId(), null, podcasts::add, e -> { throw new AssertionError(e); });
        waitFor(() -> !podcasts.isEmpty());
        assertEquals(List.of(String.valueOf(podcast.id)), podcasts.get(0));
    }

    @Test
    public void smartPlaylistLimitsAreEnteredInTheirInputDialogs() throws Exception {
        // createNewPlaylistIntent opens the editor for a new playlist named "Limits" without going
        // through the create screen.
        SmartPlaylistEditActivity edit = Robolectric.buildActivity(SmartPlaylistEditActivity.class,
                SmartPlaylistEditActivity.createNewPlaylistIntent(app, "Limits")).setup().get();
        SmartPlaylistEditFragment fragment = fragmentOf(edit, SmartPlaylistEditFragment.class);
        // Each pair is a clickable row and the TextView that shows its value. Both rows go through
        // the same dialog steps and must end up showing "7".
        for (int[] limit : new int[][] {{R.id.episode_number_limit_layout, R.id.episode_number_limit}, {R.id.episode_age_limit_layout, R.id.episode_age_limit}}) {
            edit.findViewById(limit[0]).performClick();
            AlertDialog dialog = dialogIn(fragment, DialogFragment.class);
            ((EditText) dialog.findViewById(R.id.edit)).setText("7");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling lets the dialog's value reach the row's TextView before it is read.
            ShadowLooper.idleMainLooper();
            assertEquals("7", ((TextView) edit.findViewById(limit[1])).getText().toString());
        }
    }

    @Test
    public void playedEpisodesGoToHistoryAndCanBeAddedToAPlaylistFromThere() throws Exception {
        Catalog.Podcast podcast = server.catalog.addPodcast("History Cast", "Host");
        podcast.addEpisode("Heard it", 60);
        Episode episode = subscribe(podcast).get(0);
        // The playback started here is what the test expects to put the episode first in History,
        // which is checked once that list loads.
        PodcastHelper.startAudioPlayback(app, episode, true, false, true);
        boolean[] created = {false};
        // createPlaylist reports through a callback, so a one-element array records completion
        // from inside the lambda.
        unnamed.PlaylistUtils.createPlaylist(app, "Keepers", false, p -> created[0] = true);
        waitFor(() -> created[0]);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PlaylistsGridFragment grid = openPlaylistsTab(main);
        // The History card is found by its localized name.
        grid.onPlaylistClick(cardOf(grid, app.getString(R.string.history)));
        PlaylistActivity history = launch(PlaylistActivity.class, shadowOf(main).getNextStartedActivity());
        PlaylistFragment fragment = fragmentOf(history, PlaylistFragment.class);
        waitFor(() -> fragment.getEpisodeAdapter() != null && fragment.getEpisodeAdapter().getItemCount() > 0);
        assertEquals(episode.getEpisodeId(), ((Episode) fragment.getEpisodeAdapter().getItems().get(0)).getEpisodeId());

        androidx.recyclerview.widget.RecyclerView episodes = fragment.getRecyclerView();
        // Giving the RecyclerView a size makes it bind rows, so view holders exist for
        // long-clicking.
        AppTests.layOut(episodes, 1080, 2000);
        // Rows are long-clicked from the top until the adapter reports a selection, which puts the
        // list into selection mode.
        for (int i = 0; fragment.getEpisodeAdapter().getSelectedCount() == 0; i++) {
            episodes.findViewHolderForAdapterPosition(i).itemView.performLongClick();
        }
        // The action-mode callback is called directly with a null mode to pick "add to playlist".
        fragment.createActionModeCallback().onActionItemClicked(null, new RoboMenuItem(R.id.menu_add_to_playlist));
        AlertDialog choose = dialogIn(fragment, DialogFragment.class);
        android.widget.ListView list = choose.getListView();
        int keepers = 0;
        // The chooser lists playlist names as its items; this finds the index of "Keepers" so that
        // row is clicked.
        while (!"Keepers".equals(list.getAdapter().getItem(keepers))) {
            keepers++;
        }
        list.performItemClick(list.getAdapter().getView(keepers, null, list), keepers, keepers);

        // Success shows playlist_has_updated formatted with the playlist name; afterwards
        // "Keepers" must hold exactly the played episode.
        waitFor(() -> String.format(app.getString(R.string.playlist_has_updated), "Keepers").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of(episode.getEpisodeId()), playlists().loadPlaylistContents(playlistNamed("Keepers").getId()).getEpisodeIds());
    }

    @Test
    public void podcastsAddedFromTheLibraryWhoseFeedFailsShowTheFetchError() throws Exception {
        Catalog.Podcast podcast = server.catalog.addPodcast("Empty Cast", "Host");
        subscribe(podcast);
        // feedUser and feedPassword are set only after subscribing, so the test expects the later
        // feed fetch to fail and show the fetch-error toast.
        podcast.feedUser = "member";
        podcast.feedPassword = "secret";
        boolean[] created = {false};
        unnamed.PlaylistUtils.createPlaylist(app, "Keepers", false, p -> created[0] = true);
        waitFor(() -> created[0]);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavItemSelected(0);
        MyPodcastsFragment podcasts = fragmentOf(main, MyPodcastsFragment.class);
        podcasts.viewPager.setCurrentItem(podcasts.getTabPosition(MyPodcastsFragment.Tab.LIBRARY), false);
        LibraryGridFragment library = waitFor(() -> AppTests.resumed(podcasts.getChildFragmentManager().getFragments(), LibraryGridFragment.class));
        androidx.recyclerview.widget.RecyclerView grid = library.getRecyclerView();
        // Each attempt lays the grid out again, because its tile appears only after the library
        // loads. The wait ends when exactly one tile is shown.
        waitFor(100, () -> {
            AppTests.layOut(grid, 1080, 1920);
            return grid.getChildCount() == 1;
        });
        grid.getChildAt(0).performLongClick();
        library.mActionModeCallback.onActionItemClicked(null, new RoboMenuItem(R.id.menu_add_to_playlist));
        android.widget.ListView list = dialogIn(library, DialogFragment.class).getListView();
        // The first entry in the chooser is clicked; the feed fetch this triggers is what must
        // fail.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        waitFor(() -> app.getString(R.string.error_fetching_episodes).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void playlistEditsReachTheCloudMirrorWhenCloudSyncIsOn() throws Exception {
        // A Firebase account is created and the test waits until it is signed in as a
        // non-anonymous user, before cloud sync is switched on.
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword("sync@example.com", "secret1");
        waitFor(() -> auth.getCurrentUser() != null && !auth.getCurrentUser().isAnonymous());
        AppComponents.enableCloudSync(app);
        boolean[] created = {false};
        AtomicReference<String> id = new AtomicReference<>();
        unnamed.PlaylistUtils.createPlaylist(app, "Synced", false, p -> {
            id.set(p.getPlaylistId());
            created[0] = true;
        });
        waitFor(() -> created[0]);

        // Each poll advances the main looper 2 seconds so queued uploads run. It then reads the
        // "_header" document for the new playlist id under the user's playlists_v2 collection,
        // returning null until the document exists.
        DocumentSnapshot header = waitFor(() -> {
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            DocumentSnapshot doc = FirebaseFirestore.getInstance().collection("users")
                    .document(auth.getCurrentUser().getUid()).collection("playlists_v2")
                    .document(id.get() + "_header").get().getResult();
            return doc.exists() ? doc : null;
        });
        assertEquals("Synced", header.getString("playlistName"));
        // Both a missing isDeleted field and false pass; only true fails.
        assertFalse(Boolean.TRUE.equals(header.getBoolean("isDeleted")));
    }
}
