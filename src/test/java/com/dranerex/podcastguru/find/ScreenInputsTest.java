/*
 * Drives screens, fragments and dialogs under Robolectric with a blank, malformed or refused
 * input, then asserts how the screen turns it down: a toast, a field error, an error panel, an
 * empty state, or the activity finishing. Each test builds its screen with
 * Robolectric.buildActivity. Where work finishes off the main thread, the test polls with waitFor
 * until a view, fragment or toast appears. importFromLibrary and tapToolRow walk from MainActivity
 * down to a nested fragment, so the import dialog and the tool screens are reached as a user
 * reaches them. importError then reads the dialog's error panel once it becomes visible. Tests
 * that need feeds register podcasts on the server inherited from AppTests.WithServer.
 */
package com.dranerex.podcastguru.find;

import static com.dranerex.podcastguru.AppTests.dialogIn;
import static com.dranerex.podcastguru.AppTests.fragmentOf;
import static com.dranerex.podcastguru.AppTests.resumed;
import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.AppTestRunner;
import com.dranerex.podcastguru.AppTests;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.AddNewTagActivity;
import com.dranerex.podcastguru.activity.EpisodeListActivity;
import com.dranerex.podcastguru.activity.InboxActivity;
import com.dranerex.podcastguru.activity.MainActivity;
import com.dranerex.podcastguru.activity.SearchResultsActivity;
import com.dranerex.podcastguru.activity.playlist.CreatePlaylistActivity;
import com.dranerex.podcastguru.activity.playlist.PlaylistActivity;
import com.dranerex.podcastguru.activity.tools.DownloadedEpisodesReportActivity;
import com.dranerex.podcastguru.activity.tools.PurgeCacheActivity;
import com.dranerex.podcastguru.dialog.AuthCredentialsDialogFragment;
import com.dranerex.podcastguru.dialog.CreatePlaylistDialogFragment;
import com.dranerex.podcastguru.dialog.ImportPodcastDialogFragment;
import com.dranerex.podcastguru.dialog.PlaylistDialogFragment;
import com.dranerex.podcastguru.fragment.LibraryGridFragment;
import com.dranerex.podcastguru.fragment.MyPodcastsFragment;
import com.dranerex.podcastguru.fragment.OfflineEpisodesListFragment;
import com.dranerex.podcastguru.fragment.PodcastEpisodeListFragment;
import com.dranerex.podcastguru.fragment.playlist.PlaylistFragment;
import com.dranerex.podcastguru.fragment.tools.DebugFragment;
import com.dranerex.podcastguru.fragment.tools.DownloadedEpisodesReportFragment;
import com.dranerex.podcastguru.fragment.tools.PurgeCacheFragment;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.opml.OpmlActivity;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Catalog;
import unnamed.AppComponents;
import unnamed.AppConfig;
import unnamed.AppSettings;
import unnamed.PlaylistUtils;
import unnamed.PodcastHelper;
import unnamed.SortOrder;

/** One empty or wrong input per screen of sections A, C, D and H, where no other test covers it. */
@RunWith(AppTestRunner.class)
public class ScreenInputsTest extends AppTests.WithServer {
    /**
     * Clicks, then drains the main looper. Anything the click posts, such as a toast, a dialog
     * change or a fragment transaction, has then run before the caller asserts. performClick alone
     * would leave that work queued.
     */
    static void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    // A: find and follow podcasts

    @Test
    public void emptySearchClosesTheSearchScreen() {
        // Builds a search intent whose query is the empty string. setup() runs create through
        // resume, so a finish() the activity calls for the empty query already shows in
        // isFinishing.
        SearchResultsActivity search = Robolectric.buildActivity(SearchResultsActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "")).setup().get();
        assertTrue(search.isFinishing());
    }

    @Test
    public void podcastWithoutFeedUrlLeavesThePodcastPageForHome() {
        // The podcast gets a key and a name, but no feed URL is ever set, which is the case under
        // test.
        Podcast podcast = new Podcast();
        podcast.setKey("404");
        podcast.setName("Feedless");
        EpisodeListActivity page = Robolectric.buildActivity(EpisodeListActivity.class,
                EpisodeListActivity.createPodcastIntent(app, podcast, false)).setup().get();

        // Three effects are expected together: the page finishes, the cannot-load toast is the
        // latest one, and MainActivity is the next activity started.
        assertTrue(page.isFinishing());
        assertEquals(app.getString(R.string.cannot_load_podcast_data), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** The Library tab's "import feed" menu; returns the dialog it shows. */
    ImportPodcastDialogFragment importFromLibrary(String url) throws Exception {
        // Starts from a fresh MainActivity; navigation item 0 is the one that brings up
        // MyPodcastsFragment.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavItemSelected(0);
        // Fragment transactions commit asynchronously, so waitFor keeps polling until resumed
        // finds a resumed instance. A direct lookup right after onNavItemSelected could find
        // nothing.
        MyPodcastsFragment podcasts = waitFor(() -> resumed(main.getSupportFragmentManager().getFragments(), MyPodcastsFragment.class));
        // Switches the pager to the Library tab without smooth scrolling, so there is no scroll
        // animation to wait out before the child fragment resumes.
        podcasts.viewPager.setCurrentItem(podcasts.getTabPosition(MyPodcastsFragment.Tab.LIBRARY), false);
        LibraryGridFragment library = waitFor(() -> resumed(podcasts.getChildFragmentManager().getFragments(), LibraryGridFragment.class));
        // Calls the menu handler directly with a RoboMenuItem, so no options menu has to be
        // inflated or opened.
        library.onOptionsItemSelected(new RoboMenuItem(R.id.menu_import_podcast_feed));
        // The dialog is looked up by the importDialog tag in the library fragment's child manager,
        // so the menu action is expected to show it there.
        ImportPodcastDialogFragment dialog = waitFor(() -> (ImportPodcastDialogFragment) library.getChildFragmentManager().findFragmentByTag("importDialog"));
        // mRootView is set only once the dialog has built its view. Touching mUrlInput or the
        // buttons before that would fail.
        waitFor(() -> dialog.mRootView != null);
        dialog.mUrlInput.setText(url);
        // The URL is typed before import is tapped. The dialog is returned so the caller can wait
        // on whatever result the import produces.
        tap(dialog.mRootView.findViewById(R.id.import_button));
        return dialog;
    }

    static String importError(ImportPodcastDialogFragment dialog) throws InterruptedException {
        // Waits until the error panel is visible, then returns the message text. String.valueOf
        // yields the text "null" rather than throwing if the view has no text.
        waitFor(() -> dialog.mRootView.findViewById(R.id.error_ui).getVisibility() == View.VISIBLE);
        return String.valueOf(((TextView) dialog.mRootView.findViewById(R.id.error_message)).getText());
    }

    @Test
    public void feedAddressThatIsNoUrlIsRefused() throws Exception {
        // Plain words with no scheme or host, so the address cannot parse as a feed URL.
        ImportPodcastDialogFragment dialog = importFromLibrary("not a feed address");
        assertEquals(app.getString(R.string.feed_url_is_bad), importError(dialog));
    }

    @Test
    public void wrongLoginForAProtectedFeedShowsTheRefusalAndSubscribesNothing() throws Exception {
        // The server feed requires user member with password secret; the one episode gives it
        // something to list.
        Catalog.Podcast show = server.catalog.addPodcast("Locked Cast", "Host");
        show.addEpisode("Members only", 2);
        show.feedUser = "member";
        show.feedPassword = "secret";
        // Importing this URL is expected to open a login dialog instead of failing at once.
        ImportPodcastDialogFragment dialog = importFromLibrary(show.feedUrl());
        // The login dialog is found among the children of the import dialog's parent fragment, so
        // the two dialogs are expected to be siblings in that manager.
        AuthCredentialsDialogFragment login = waitFor(() -> resumed(dialog.getParentFragment().getChildFragmentManager().getFragments(),
                AuthCredentialsDialogFragment.class));
        // requireDialog returns the shown dialog, cast to AlertDialog so its fields and positive
        // button can be reached.
        AlertDialog loginDialog = (AlertDialog) login.requireDialog();
        ((EditText) loginDialog.findViewById(R.id.auth_user)).setText("member");
        ((EditText) loginDialog.findViewById(R.id.auth_pass)).setText("guess");
        // Submits the right user with the wrong password.
        tap(loginDialog.getButton(DialogInterface.BUTTON_POSITIVE));

        // The refusal must appear as the couldn't-reach message formatted with HTTP status 401,
        // and afterwards no podcast may be subscribed.
        assertEquals(app.getString(R.string.couldnt_reach_feed_http_code, 401), importError(dialog));
        assertTrue(PodcastDbUtil.getSubscribedPodcasts(app).isEmpty());
    }

    @Test
    public void tagWithoutNameIsNotSaved() {
        // createIntent is given null, and the name is set to three spaces, so the check must treat
        // a whitespace-only name as empty.
        AddNewTagActivity screen = Robolectric.buildActivity(AddNewTagActivity.class, AddNewTagActivity.createIntent(app, null)).setup().get();
        ((EditText) screen.findViewById(R.id.edit_tag)).setText("   ");
        tap(screen.findViewById(R.id.button_add_tag));

        // The save is refused with the enter-name toast, and the screen stays open.
        assertEquals(app.getString(R.string.enter_tag_name), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    // C: downloads and offline

    @Test
    public void downloadWithoutNetworkTellsTheEpisodeCannotBeDownloaded() throws Exception {
        // A subscribed podcast with one episode gives the page something to download.
        Catalog.Podcast show = server.catalog.addPodcast("Offline Cast", "Host");
        show.addEpisode("One", 2);
        Podcast podcast = AppTests.subscribe(app, show).podcast;
        EpisodeListActivity page = Robolectric.buildActivity(EpisodeListActivity.class,
                EpisodeListActivity.createPodcastIntent(app, podcast, false)).setup().get();
        PodcastEpisodeListFragment episodes = fragmentOf(page, PodcastEpisodeListFragment.class);
        // A null active network makes the device look offline. It is set after setup so the page
        // loads with the network still available.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        // The episodes are read from the database and passed straight to downloadEpisodes, without
        // going through a row's menu.
        episodes.downloadEpisodes(PodcastDbUtil.getEpisodes(app, podcast.getKey(), SortOrder.NEWEST_FIRST, 1));
        // The toast can be posted after background work, so the test polls for it rather than
        // reading it once.
        waitFor(() -> app.getString(R.string.cannot_download_this_episode).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void offlineListWithNothingDownloadedShowsItsEmptyState() throws Exception {
        // Opens PlaylistActivity with a PlaylistInfo built from offline values under
        // key_extra_playlist_info. With that info the activity is expected to host
        // OfflineEpisodesListFragment, which fragmentOf then fetches. Nothing has been downloaded.
        PlaylistActivity offline = Robolectric.buildActivity(PlaylistActivity.class, new Intent(app, PlaylistActivity.class)
                .putExtra("key_extra_playlist_info", new PlaylistInfo("offline", "offline", "Offline", null, false))).setup().get();
        OfflineEpisodesListFragment list = fragmentOf(offline, OfflineEpisodesListFragment.class);
        // The empty state counts as shown once its space-used view has been inflated into the
        // exception container.
        waitFor(() -> list.getExceptionContainer().findViewById(R.id.text_space_used) != null);
        assertEquals(View.VISIBLE, list.getExceptionContainer().getVisibility());
    }

    // D: playlists

    @Test
    public void playlistWithBlankNameIsNotCreated() {
        CreatePlaylistActivity create = Robolectric.buildActivity(CreatePlaylistActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.playlist_name)).setText("   ");
        tap(create.findViewById(R.id.button_create));

        // The create tap must show the empty-name toast and leave the activity open.
        assertEquals(app.getString(R.string.playlist_name_cant_be_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
    }

    PlaylistFragment openEmptyPlaylist(String name) throws Exception {
        // createPlaylist reports the new playlist through a callback, so the info is caught in an
        // AtomicReference. waitFor(created::get) then blocks until it is set and returns it for
        // the intent extra.
        AtomicReference<PlaylistInfo> created = new AtomicReference<>();
        PlaylistUtils.createPlaylist(app, name, false, playlist -> created.set(playlist.getInfo()));
        PlaylistActivity screen = Robolectric.buildActivity(PlaylistActivity.class, new Intent(app, PlaylistActivity.class)
                .putExtra("key_extra_playlist_info", waitFor(created::get))).setup().get();
        return fragmentOf(screen, PlaylistFragment.class);
    }

    @Test
    public void emptyPlaylistShowsItsEmptyStateAndKeepsItsNameWhenRenamedToBlank() throws Exception {
        PlaylistFragment playlist = openEmptyPlaylist("Quiet");
        // The find-podcasts button is expected in the exception container, which marks the
        // playlist's empty state.
        waitFor(() -> playlist.getExceptionContainer().findViewById(R.id.button_find_podcasts) != null);

        playlist.onOptionsItemSelected(new RoboMenuItem(R.id.menu_rename_playlist));
        // dialogIn fetches the AlertDialog of the DialogFragment that the rename item opened.
        AlertDialog rename = dialogIn(playlist, DialogFragment.class);
        EditText name = rename.findViewById(R.id.playlist_name_et);
        name.setText("  ");
        // A blank name is submitted with the positive button.
        tap(rename.getButton(AlertDialog.BUTTON_POSITIVE));

        // The name field gets the empty-name error, and the dialog stays showing instead of
        // closing.
        assertEquals(app.getString(R.string.playlist_name_cant_be_empty), String.valueOf(name.getError()));
        assertTrue(rename.isShowing());
        // The repository still holds a playlist whose getType is Quiet, so the rename did not go
        // through.
        assertTrue(AppComponents.getInstance().getPlaylistRepository(app).getPlaylists().stream().anyMatch(p -> "Quiet".equals(p.getType())));
    }

    @Test
    public void newPlaylistFromTheAddToPickerNeedsAName() throws Exception {
        PlaylistFragment playlist = openEmptyPlaylist("Source");
        // Opens the add-to playlist picker; tapping its positive button leads to the
        // create-playlist dialog.
        PodcastHelper.showPlaylistPicker(app, playlist, true, true);
        tap(dialogIn(playlist, PlaylistDialogFragment.class).getButton(AlertDialog.BUTTON_POSITIVE));

        AlertDialog create = dialogIn(playlist, CreatePlaylistDialogFragment.class);
        EditText name = create.findViewById(R.id.playlist_name_et);
        // The name field is left untouched and empty; the positive tap must set the empty-name
        // error and keep the dialog showing.
        tap(create.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(app.getString(R.string.playlist_name_cant_be_empty), String.valueOf(name.getError()));
        assertTrue(create.isShowing());
    }

    // H: settings, tools, about, inbox

    @Test
    public void opmlWithoutFeedsImportsNothingAndSaysSo() throws Exception {
        File opml = new File(app.getFilesDir(), "empty.opml");
        // An OPML document with a head but an empty body, so it names no feeds.
        Files.write(opml.toPath(), "<?xml version=\"1.0\"?><opml version=\"1.0\"><head><title>t</title></head><body></body></opml>"
                .getBytes(StandardCharsets.UTF_8));
        // A VIEW intent on the file's URI opens MainActivity, which is expected to hand the import
        // on to OpmlActivity as its next started activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(opml))).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OpmlActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records started activities, so OpmlActivity is built here from that
        // same intent.
        OpmlActivity importing = Robolectric.buildActivity(OpmlActivity.class, next).setup().get();

        String empty = app.getString(R.string.opml_import_success_empty);
        // FindPodcastsTest.findText searches the window's view tree for the empty-import message;
        // waitFor keeps polling until it returns non-null.
        assertNotNull(waitFor(() -> FindPodcastsTest.findText(importing.getWindow().getDecorView(), empty)));
        assertTrue(PodcastDbUtil.getSubscribedPodcasts(app).isEmpty());
    }

    /** MainActivity with the Tools tab shown; taps the given row. */
    static Fragment tapToolRow(MainActivity main, int row) throws InterruptedException {
        // Index 3 brings up the fragment tagged ToolsFragment. The lambda returns null until that
        // fragment is resumed, which keeps waitFor polling.
        main.onNavItemSelected(3);
        Fragment tools = waitFor(() -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag("ToolsFragment");
            return shown != null && shown.isResumed() ? shown : null;
        });
        RecyclerView list = tools.requireView().findViewById(R.id.tool_list);
        // The list has no size in a test, so layOut gives it a 1080 by 2400 frame. Without layout,
        // findViewHolderForAdapterPosition would have no bound rows to return.
        AppTests.layOut(list, 1080, 2400);
        tap(list.findViewHolderForAdapterPosition(row).itemView);
        return tools;
    }

    @Test
    public void toolsAddFeedWithEmptyAddressStaysOnTheAddressField() throws Exception {
        // Row 1 of the tool list opens the import dialog in the tools fragment's child manager.
        Fragment tools = tapToolRow(Robolectric.buildActivity(MainActivity.class).setup().get(), 1);
        ImportPodcastDialogFragment dialog = waitFor(() -> (ImportPodcastDialogFragment) tools.getChildFragmentManager().findFragmentByTag("importDialog"));
        waitFor(() -> dialog.mRootView != null);
        // Taps import with the URL field left empty.
        tap(dialog.mRootView.findViewById(R.id.import_button));

        // The form stays visible and both the cancel and error panels stay gone, so an empty
        // address neither starts an import nor reports an error.
        assertEquals(View.VISIBLE, dialog.mRootView.findViewById(R.id.import_ui).getVisibility());
        assertEquals(View.GONE, dialog.mRootView.findViewById(R.id.cancel_ui).getVisibility());
        assertEquals(View.GONE, dialog.mRootView.findViewById(R.id.error_ui).getVisibility());
    }

    @Test
    public void debugStatsWithoutPollsShowNothing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 2 opens the debug screen, which is added to the activity's own fragment manager
        // under debug_fragment.
        tapToolRow(main, 2);
        DebugFragment debug = waitFor(() -> (DebugFragment) main.getSupportFragmentManager().findFragmentByTag("debug_fragment"));
        waitFor(() -> debug.debugText != null);
        // With no polls recorded, the debug text is exactly the empty string.
        assertEquals("", String.valueOf(debug.debugText.getText()));
    }

    @Test
    public void downloadedReportWithNoDownloadsCountsNoneAndOffersNoCleanup() throws Exception {
        DownloadedEpisodesReportActivity screen = Robolectric.buildActivity(DownloadedEpisodesReportActivity.class).setup().get();
        DownloadedEpisodesReportFragment report = fragmentOf(screen, DownloadedEpisodesReportFragment.class);
        // report is set only after loading, so the views are read only once it is non-null.
        waitFor(() -> report.report != null);
        // The count reads 0, and the delete-orphaned button is hidden.
        assertEquals("0", String.valueOf(report.downloadedFilesCount.getText()));
        assertEquals(View.GONE, report.deleteOrphanedButton.getVisibility());
    }

    @Test
    public void purgingWithNoOrphanEpisodesDeletesNone() throws Exception {
        PurgeCacheActivity screen = Robolectric.buildActivity(PurgeCacheActivity.class).setup().get();
        PurgeCacheFragment purge = fragmentOf(screen, PurgeCacheFragment.class);
        // Taps delete with nothing to purge.
        tap(purge.deleteEpisodesButton);
        // The count view is expected to read 0, a space, then the done label in parentheses.
        String done = "0 (" + app.getString(R.string.done) + ")";
        waitFor(() -> done.equals(String.valueOf(purge.episodesCountView.getText())));
        // The button stays visible after the purge.
        assertEquals(View.VISIBLE, purge.deleteEpisodesButton.getVisibility());
    }

    @Test
    public void debugModeNeedsTenTapsOnAbout() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 5 brings up the fragment tagged AboutFragment.
        main.onNavItemSelected(5);
        Fragment about = waitFor(() -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag("AboutFragment");
            return shown != null && shown.isResumed() ? shown : null;
        });
        View root = about.requireView().findViewById(R.id.root_layout);
        AppSettings settings = (AppSettings) AppComponents.getInstance().getSettings(app);
        // Nine clicks on the root layout must leave isFirstRun false. The tenth turns it on and
        // shows the debug-mode toast, so the threshold is exactly ten.
        for (int i = 0; i < 9; i++) {
            root.performClick();
        }
        assertFalse(settings.isFirstRun());
        root.performClick();
        assertTrue(settings.isFirstRun());
        assertEquals(app.getString(R.string.debug_mode_enable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inboxRefusedByTheBackendSaysItCannotLoad() throws Exception {
        // The backend accepts one API key while the app's preferences hold a different one, so the
        // inbox request is refused.
        server.backend.apiKey("news-key");
        // commit() writes synchronously, so the key is stored before the activity starts.
        app.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("pg_gcf_api_key", "wrong-key").commit();
        Robolectric.buildActivity(InboxActivity.class).setup();
        // The cannot-load toast comes after the failed request, so it is polled for.
        waitFor(() -> app.getString(R.string.cant_load_new_messages).equals(ShadowToast.getTextOfLatestToast()));
    }
}
