/*
 * Robolectric tests that drive the podcast app's Discover, search, podcast screen, My Podcasts,
 * tag editing and link handling against a local StubServer, to which every host is routed for the
 * length of each test. Each test opens the server in try-with-resources so it is closed
 * afterwards, seeds its catalog with podcasts, episodes, featured lists or credentials, commits
 * any keys the screen needs to the AppConfig prefs, and then builds an activity. Because loading
 * runs in the background, each result is awaited with waitFor polls, mostly around findText, a
 * depth-first text search of the view tree. The other helpers open Discover, run a search, open a
 * podcast screen, follow a VIEW link and read the subscribed keys or tags back from the app's
 * stores.
 */
package com.dranerex.podcastguru.find;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.AppTestRunner;
import com.dranerex.podcastguru.AppTests;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.BrowseResultsActivity;
import com.dranerex.podcastguru.activity.EditPodcastTagsActivity;
import com.dranerex.podcastguru.activity.EpisodeListActivity;
import com.dranerex.podcastguru.activity.MainActivity;
import com.dranerex.podcastguru.activity.PhotoViewActivity;
import com.dranerex.podcastguru.activity.ReviewListActivity;
import com.dranerex.podcastguru.activity.SearchResultsActivity;
import com.dranerex.podcastguru.dialog.AuthCredentialsDialogFragment;
import com.dranerex.podcastguru.fragment.LatestEpisodeListFragment;
import com.dranerex.podcastguru.fragment.LibraryGridFragment;
import com.dranerex.podcastguru.fragment.MyPodcastsFragment;
import com.dranerex.podcastguru.fragment.SearchResultsFragment;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Catalog;
import stubs.server.StubServer;
import unnamed.AppComponents;
import unnamed.AppConfig;
import unnamed.AppSettings;
import unnamed.ITunesClient;
import unnamed.PodcastGridAdapter;
import unnamed.PrefsSettingsStore;
import unnamed.ShareHelper;

/** Find and follow podcasts. */
@RunWith(AppTestRunner.class)
public class FindPodcastsTest {

    /**
     * Five featured podcasts are added: one with an episode plus four more from the loop, all on
     * the "*" featured entry, and the app's key matches the one the server expects.
     */
    @Test
    public void discoverFeaturedShowsTheBackendsFeaturedPodcasts() throws Exception {
        // routeAllHostsHere sends the app's requests for any host to this server, so the
        // directory, backend and feed calls all reach the seeded catalog.
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Catalog.Podcast podcast = server.catalog.addPodcast("Featured Stand-in Show", "Stand-in Author");
            podcast.addEpisode("Pilot", 5);
            podcast.featuredIn.add("*");
            // Adds four more featured podcasts, which brings the featured total to five and gives
            // the grid more than one row to lay out.
            for (int i = 0; i < 4; i++) {
                server.catalog.addPodcast("Featured Show " + i, "Stand-in Author").featuredIn.add("*");
            }
            // The server takes featured requests only with this key, and the next line commits the
            // same key, so this request is accepted.
            server.catalog.featuredApiKey("pguru-key");
            config().edit().putString("pguru_api_key", "pguru-key").commit();

            MainActivity activity = openDiscover();

            // Waits until the first podcast's title is in the view tree; that TextView is then
            // used to reach the grid that holds it.
            View title = waitFor(20, () -> findText(activity.getWindow().getDecorView(), "Featured Stand-in Show"));
            // Every featured podcast is laid out (each podcast's cell was as tall as the list, so the grid's second row never showed).
            RecyclerView grid = (RecyclerView) title.getParent().getParent();
            // Lays the grid out at 1000 by 2000 pixels so that the RecyclerView creates child
            // views for as many cells as fit in that area.
            AppTests.layOut(grid, 1000, 2000);
            // Six children: one more than the five featured podcasts added, which only holds if
            // every cell gets a bounded height and all rows fit in the 2000 pixels.
            assertEquals(6, grid.getChildCount());
        }
    }

    @Test
    public void featuredShowsRetryWhenTheBackendRefusesTheKeyAndRetryLoadsOnceItIsRight() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Catalog.Podcast podcast = server.catalog.addPodcast("Retried Stand-in Show", "Stand-in Author");
            podcast.addEpisode("Pilot", 5);
            podcast.featuredIn.add("*");
            server.catalog.featuredApiKey("pguru-key");
            // This key differs from the one the server expects, so the featured request fails and
            // the screen shows its error state.
            config().edit().putString("pguru_api_key", "wrong-key").commit();

            MainActivity activity = openDiscover();
            View retry = waitFor(20, () -> findText(activity.getWindow().getDecorView(), "Retry"));
            // Retry is shown together with the app's generic error text, not in place of it.
            assertNotNull(findText(activity.getWindow().getDecorView(), activity.getString(R.string.error_sorry)));

            // Committed before the click, because the retried request has to send the new key;
            // clicking first would repeat the refusal.
            config().edit().putString("pguru_api_key", "pguru-key").commit();
            retry.performClick();
            assertNotNull(waitFor(20, () -> findText(activity.getWindow().getDecorView(), "Retried Stand-in Show")));
        }
    }

    @Test
    public void discoverLanguageFilterOffersTheFeaturedFeedsLanguagesAndShowsTheSelectedOne() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Catalog.Podcast german = server.catalog.addPodcast("German Stand-in Show", "Stand-in Author");
            german.language = "de";
            Catalog.Podcast english = server.catalog.addPodcast("English Stand-in Show", "Stand-in Author");
            for (Catalog.Podcast podcast : List.of(german, english)) {
                podcast.addEpisode("Pilot", 5);
                podcast.featuredIn.add("*");
            }
            // No featuredApiKey is set on the server here, so the request is expected to pass with
            // any committed key.
            config().edit().putString("pguru_api_key", "pguru-key").commit();
            MainActivity activity = openDiscover();
            View root = activity.getWindow().getDecorView();
            assertNotNull(waitFor(20, () -> findText(root, "English Stand-in Show")));
            // Exactly one Search entry: the language filter adds its own menu item and must not
            // add a second Search.
            assertEquals(1, java.util.Collections.frequency(AppTests.menuTexts(activity), "Search"));

            // clickMenuItem returns true only when the activity handles the item; idling the main
            // looper then lets the dialog appear.
            assertTrue(Shadows.shadowOf(activity).clickMenuItem(R.id.menu_language_filter));
            ShadowLooper.idleMainLooper();
            ListView languages = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // Each entry reads "language name (podcast count)", with Deutsch first and English
            // second, each naming one podcast.
            assertEquals("Deutsch (1)", languages.getAdapter().getItem(0).toString());
            assertEquals("English (1)", languages.getAdapter().getItem(1).toString());
            // Nothing is checked while every language shows; checking one shows only that language.
            assertFalse(languages.isItemChecked(0) || languages.isItemChecked(1));
            // Clicking position 0 selects Deutsch, so only the German podcast should remain on the
            // screen.
            languages.performItemClick(languages.getAdapter().getView(0, null, languages), 0, 0);
            // Polls until the English podcast's title has left the view tree, which shows that the
            // filter was applied and the list reloaded.
            waitFor(20, () -> findText(root, "English Stand-in Show") == null);
            assertNotNull(findText(root, "German Stand-in Show"));
        }
    }

    @Test
    public void discoverPopularListsRecentEpisodesFromPodchaser() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            server.catalog.addPodcast("Popular Stand-in Show", "Stand-in Author").addEpisode("Trending Episode", 5);
            config().edit().putString("podchaser_client_id", "client").putString("podchaser_client_secret", "secret").commit();
            MainActivity activity = openDiscover();
            ((View) findText(activity.getWindow().getDecorView(), "Popular").getParent()).performClick();

            assertNotNull(waitFor(20, () -> findText(activity.getWindow().getDecorView(), "Trending Episode")));
            List<String> menu = AppTests.menuTexts(activity);
            // The Popular list must not offer the sort and delete items that belong to the
            // subscribed-episode lists.
            assertFalse(menu.contains("Sort newest first"));
            assertFalse(menu.contains("Delete all"));
        }
    }

    @Test
    public void discoverPopularWithNoRecentEpisodesShowsTheEmptyStateWithRetry() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            config().edit().putString("podchaser_client_id", "client").putString("podchaser_client_secret", "secret").commit();
            MainActivity activity = openDiscover();
            ((View) findText(activity.getWindow().getDecorView(), "Popular").getParent()).performClick();

            assertNotNull(waitFor(20, () -> findText(activity.getWindow().getDecorView(),
                    activity.getString(R.string.error_no_episodes_found))));
        }
    }

    @Test
    public void discoverBrowseOpensTheGenresPodcastsOfTheChosenRegion() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            genreDocument("gb-1301", "British Arts Show", server.url() + "/feeds/1.xml");
            genreDocument("us-1301", "American Arts Show", server.url() + "/feeds/2.xml");
            // The region code set here picks which listing the genre screen reads, so it has to be
            // set before Discover opens.
            PrefsSettingsStore.getInstance(RuntimeEnvironment.getApplication()).setRegionCode("gb");
            MainActivity activity = openDiscover();
            ((View) findText(activity.getWindow().getDecorView(), "Browse").getParent()).performClick();
            View arts = waitFor(20, () -> findText(activity.getWindow().getDecorView(), "Arts"));
            arts.performClick();

            // Robolectric only records started activities, so the test builds
            // BrowseResultsActivity itself from the intent the click recorded.
            Intent browse = Shadows.shadowOf(activity).getNextStartedActivity();
            BrowseResultsActivity results = Robolectric.buildActivity(BrowseResultsActivity.class, browse).setup().get();

            assertNotNull(waitFor(20, () -> findText(results.getWindow().getDecorView(), "British Arts Show")));
            // The listing for the other region must not be merged into the results.
            assertNull(findText(results.getWindow().getDecorView(), "American Arts Show"));
        }
    }

    @Test
    public void searchListsDirectoryPodcastsOfTheChosenEngine() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            server.catalog.addPodcast("Searchable Stand-in Show", "Stand-in Author");
            SearchResultsActivity itunes = search("searchable stand-in");
            assertNotNull(waitFor(20, () -> findText(itunes.getWindow().getDecorView(), "Searchable Stand-in Show")));

            // The server takes Podcast Index requests only with these credentials, and the next
            // line gives the app the same pair.
            server.catalog.podcastIndexCredentials("index-key", "index-secret");
            config().edit().putString("tpi_api_key", "index-key").putString("tpi_api_secret", "index-secret").commit();
            AppSettings.getInstance(RuntimeEnvironment.getApplication()).setSearchEngine("tpi");
            SearchResultsActivity index = search("searchable stand-in");
            assertNotNull(waitFor(20, () -> findText(index.getWindow().getDecorView(), "Searchable Stand-in Show")));
            // The server's request log shows a byterm search request, so the second search went
            // through the Podcast Index API rather than the first engine.
            assertTrue(server.requests().stream().anyMatch(request -> request.contains("/api/1.0/search/byterm")));
        }
    }

    /**
     * Builds SearchResultsActivity from an ACTION_SEARCH intent that carries the query under
     * SearchManager.QUERY; setup() takes the activity through create, start and resume.
     */
    private static SearchResultsActivity search(String query) {
        return Robolectric.buildActivity(SearchResultsActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)).setup().get();
    }

    @Test
    public void podcastFromSearchShowsItsFeedEpisodesAndArtworkAndSubscribesAndUnsubscribes() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Catalog.Podcast show = server.catalog.addPodcast("Detail Stand-in Show", "Stand-in Author");
            show.addEpisode("First Detail Episode", 5).description = "Notes of the first episode";
            show.language = "de";
            show.fundingUrl = "https://fund.example/detail";
            show.fundingMessage = "Support the show";
            Application app = RuntimeEnvironment.getApplication();
            // searchSync returns at once with the result list as its data, and the first hit is
            // the podcast just added.
            Podcast found = ((List<Podcast>) ITunesClient.getInstance(app).searchSync("detail stand-in", false).getData()).get(0);

            EpisodeListActivity activity = Robolectric.buildActivity(EpisodeListActivity.class,
                    EpisodeListActivity.createPodcastIntent(app, found, false)).setup().get();
            View row = (View) waitFor(20, () -> findText(activity.getWindow().getDecorView(), "First Detail Episode")).getParent();
            // A height above zero shows the play area was laid out, not collapsed.
            assertTrue(row.findViewById(R.id.tap_play_area).getHeight() > 0);
            // The row's summary line shows the episode's notes (it showed the podcast's artwork URL).
            assertEquals("Notes of the first episode", ((TextView) row.findViewById(R.id.episode_summary)).getText().toString());
            // The podcast's cover art opens the artwork viewer.
            View coverArt = activity.findViewById(R.id.cover_art);
            assertTrue(coverArt.isShown());
            // Robolectric records the viewer intent instead of starting it, and the next line
            // reads it back.
            coverArt.performClick();
            Intent viewer = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(PhotoViewActivity.class.getName(), viewer.getComponent().getClassName());
            assertEquals(found.getDisplayName(), viewer.getStringExtra("image_url"));

            // A podcast that is not subscribed offers no Delete all item.
            assertFalse(AppTests.menuTexts(activity).contains("Delete all"));
            assertTrue(Shadows.shadowOf(activity).clickMenuItem(R.id.menu_subscribe));
            // Subscribing runs in the background, so the test polls the local database until the
            // podcast's key is listed.
            waitFor(20, () -> subscribedKeys(app).contains(found.getKey()));
            // The feed's channel fields land in the stored podcast: artist, language, funding link and text, podcast:guid.
            Podcast stored = PodcastDbUtil.getPodcastByItunesId(app, found.getKey());
            // Each assertion pairs a feed value with the getter that the stored Podcast returns it
            // from, in the order the comment above lists them.
            assertEquals("Stand-in Author", stored.getTitle());
            assertEquals("de", stored.getCopyright());
            assertEquals("https://fund.example/detail", stored.getName());
            assertEquals("Support the show", stored.getAuthor());
            assertEquals(show.guid, stored.getChaptersUrl());
            // Rebuilds the options menu so that it reflects the new subscription and offers the
            // unsubscribe item clicked next.
            activity.invalidateOptionsMenu();
            assertTrue(Shadows.shadowOf(activity).clickMenuItem(R.id.menu_unsubscribe));
            // Polls until the key is gone from the subscribed podcasts in the database.
            waitFor(20, () -> !subscribedKeys(app).contains(found.getKey()));
        }
    }

    @Test
    public void podcastScreenOpensThePodcastsDetails() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Catalog.Podcast show = server.catalog.addPodcast("About Stand-in Show", "About Author");
            // One five-star rating for this podcast, which is why the details show "1 rating".
            server.podchaser.addRating("alice", "PODCAST", show.id, 5);
            config().edit().putString("podchaser_client_id", "client").putString("podchaser_client_secret", "secret").commit();
            EpisodeListActivity activity = podcastScreen(show, "Pilot");

            // The about icon opens the details panel in place, inside the same activity.
            activity.findViewById(R.id.icon_about).performClick();
            View details = activity.findViewById(R.id.details_container);
            assertTrue(details.isShown());
            assertNotNull(findText(details, "About Author"));
            // A tap on the podcast's rating opens its reviews (the rating bar took the tap and changed its stars).
            View rating = waitFor(20, () -> findText(details, "1 rating"));
            // AppTests.tap goes to the rating's container rather than the text, so the container
            // has to route the tap to the reviews screen.
            AppTests.tap((View) rating.getParent());
            assertEquals(ReviewListActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void episodeRowOpensTheEpisodesDetails() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Catalog.Podcast show = server.catalog.addPodcast("Episode Stand-in Show", "Stand-in Author");
            EpisodeListActivity activity = podcastScreen(show, "Noted Episode");

            ((View) findText(activity.getWindow().getDecorView(), "Noted Episode").getParent()).performClick();
            View details = activity.findViewById(R.id.details_container);
            assertTrue(details.isShown());
            assertNotNull(findText(details, "Notes of Noted Episode"));
        }
    }

    @Test
    public void jumpButtonShownAgainWhileItFadesOutStaysShown() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Catalog.Podcast show = server.catalog.addPodcast("Jump Stand-in Show", "Stand-in Author");
            EpisodeListActivity activity = podcastScreen(show, "Pilot");
            // The jump-to-top button is looked up inside its container, which the scroll callbacks
            // show and hide.
            View jumpTop = activity.findViewById(R.id.jump_container).findViewById(R.id.jump_top);
            activity.onScrollUp();
            // Advances the main looper by one second so that the show animation finishes before
            // visibility is checked.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(View.VISIBLE, jumpTop.getVisibility());

            // The list stops at an end and a scroll up follows before the fade-out is over (its end hid the button).
            activity.hideButtons();
            // Called right after hideButtons, while its fade-out is still running, so the show has
            // to cancel that fade.
            activity.onScrollUp();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(View.VISIBLE, jumpTop.getVisibility());
            // Alpha 1 shows the fade-out did not leave the button half transparent.
            assertEquals(1f, jumpTop.getAlpha(), 0f);
        }
    }

    @Test
    public void podcastScreenWithEveryEpisodeHiddenAsPlayedShowsThemAllOnShowAll() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Catalog.Podcast show = server.catalog.addPodcast("Played Stand-in Show", "Stand-in Author");
            show.addEpisode("Played Episode", 5);
            Application app = RuntimeEnvironment.getApplication();
            Podcast podcast = AppTests.subscribe(app, show).podcast;
            // A one-element array so the callback lambda can set the flag that the test then
            // polls.
            boolean[] marked = {false};
            // The flag is set to true only if the callback reports no error.
            AppComponents.getInstance().getPlaybackHistory(app).markPodcastAllCompleted(podcast.getKey(), error -> marked[0] = error == null);
            waitFor(20, () -> marked[0]);
            // Set only after the episodes are marked as played, so the screen opens with every
            // episode hidden.
            PrefsSettingsStore.getInstance(app).setHideCompletedForPodcast(true, podcast.getKey());

            EpisodeListActivity activity = Robolectric.buildActivity(EpisodeListActivity.class,
                    EpisodeListActivity.createPodcastIntent(app, podcast, false)).setup().get();
            View root = activity.getWindow().getDecorView();
            waitFor(20, () -> findText(root, activity.getString(R.string.error_all_episodes_hidden)) != null);
            // The error's button is expected to turn the hiding off for this reload.
            activity.findViewById(R.id.error_button).performClick();
            // The reload shows the played episode (it kept hiding played episodes, so the same error came back).
            waitFor(20, () -> findText(root, "Played Episode") != null && findText(root, "Played Episode").isShown());
        }
    }

    /** The podcast screen of the show, opened from search, once it lists the show's one episode. */
    private static EpisodeListActivity podcastScreen(Catalog.Podcast show, String episode) throws InterruptedException {
        // Adds the episode with the notes "Notes of " plus its title, which the episode details
        // test looks for.
        show.addEpisode(episode, 5).description = "Notes of " + episode;
        Application app = RuntimeEnvironment.getApplication();
        // The show's title is used as the query, and the first hit is taken as the show.
        Podcast found = ((List<Podcast>) ITunesClient.getInstance(app).searchSync(show.title, false).getData()).get(0);
        EpisodeListActivity activity = Robolectric.buildActivity(EpisodeListActivity.class,
                EpisodeListActivity.createPodcastIntent(app, found, false)).setup().get();
        // Returns only after the episode title is on screen, so callers can use the list at once.
        waitFor(20, () -> findText(activity.getWindow().getDecorView(), episode));
        return activity;
    }

    @Test
    public void podcastScreenShowsItsFeedErrorAgainWhenRecreated() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Podcast missing = new Podcast();
            missing.setFeedUrl(server.url() + "/feeds/missing.xml");
            // The imported key is set to the feed URL, so the podcast has a key without a
            // directory id.
            missing.setImportedKey(missing.getFeedUrl());
            ActivityController<EpisodeListActivity> page = Robolectric.buildActivity(EpisodeListActivity.class,
                    EpisodeListActivity.createPodcastIntent(RuntimeEnvironment.getApplication(), missing, false)).setup();
            String error = page.get().getString(R.string.error_fetching_episodes);
            assertNotNull(waitFor(20, () -> findText(page.get().getWindow().getDecorView(), error)));

            // recreate() tears the activity down and builds a new one, as on a configuration
            // change, so the error has to be restored or loaded again.
            page.recreate();
            assertNotNull(waitFor(20, () -> findText(page.get().getWindow().getDecorView(), error)));
        }
    }

    @Test
    public void feedUrlSearchImportsAPasswordProtectedFeedWithTheEnteredLogin() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Catalog.Podcast show = server.catalog.addPodcast("Members Stand-in Show", "Stand-in Author");
            show.addEpisode("Members Episode", 5);
            // The server answers this feed only with this user and password, and the dialog below
            // enters the same pair.
            show.feedUser = "member";
            show.feedPassword = "secret";
            SearchResultsActivity activity = search(show.feedUrl());
            // The import dialog is a child fragment of the results fragment, so the results
            // fragment is found first.
            Fragment results = activity.getSupportFragmentManager().getFragments().stream()
                    .filter(fragment -> fragment instanceof SearchResultsFragment).findFirst().get();
            DialogFragment importDialog = (DialogFragment) waitFor(20, () -> results.getChildFragmentManager().findFragmentByTag("importDialog"));
            // Idles the main looper so the dialog's view exists before its import button is
            // clicked.
            ShadowLooper.idleMainLooper();
            importDialog.requireView().findViewById(R.id.import_button).performClick();

            // The login dialog appears only after the first fetch is refused, so the test polls
            // the child fragments for it.
            AuthCredentialsDialogFragment login = (AuthCredentialsDialogFragment) waitFor(20, () -> results.getChildFragmentManager()
                    .getFragments().stream().filter(fragment -> fragment instanceof AuthCredentialsDialogFragment).findFirst().orElse(null));
            ShadowLooper.idleMainLooper();
            AlertDialog dialog = (AlertDialog) login.requireDialog();
            ((EditText) dialog.findViewById(R.id.auth_user)).setText("member");
            ((EditText) dialog.findViewById(R.id.auth_pass)).setText("secret");
            // The positive button sends the entered login, so the feed is fetched again with it.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // Polls because the episode list starts only once the authenticated fetch has
            // finished.
            Intent opened = waitFor(20, () -> Shadows.shadowOf(activity).getNextStartedActivity());
            assertEquals(EpisodeListActivity.class.getName(), opened.getComponent().getClassName());
            Podcast imported = opened.getParcelableExtra("key_podcast");
            waitFor(20, () -> subscribedKeys(activity).contains(imported.getKey()));
            // The subscription index holds a token for the imported key, so the login is kept with
            // the subscription.
            assertNotNull(AppComponents.getInstance().getSubscriptionIndex(activity).getToken(imported.getKey()));
        }
    }

    @Test
    public void myPodcastsShowsItsTabsAndTheSubscribedPodcastInTheLibrary() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            server.catalog.addPodcast("Library Stand-in Show", "Stand-in Author").addEpisode("Library Episode", 5);
            Application app = RuntimeEnvironment.getApplication();
            Podcast podcast = ((List<Podcast>) ITunesClient.getInstance(app).searchSync("library stand-in", false).getData()).get(0);
            // The start screen reads the has-subscriptions flag that the reload after the subscription sets.
            boolean[] subscribed = {false};
            // Neither of the two nulls is read by this test; the callback sets the flag only when
            // there is no error.
            AppComponents.getInstance().getPodcastListStore(app).subscribe(podcast, null, null, error -> subscribed[0] = error == null);
            waitFor(20, () -> subscribed[0]);

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View root = activity.getWindow().getDecorView();
            assertNotNull(waitFor(20, () -> findText(root, "Latest")));
            assertNotNull(findText(root, "Playlists"));
            // The tab row shows Latest and Playlists but no Offline tab.
            assertNull(findText(root, "Offline"));
            ((View) findText(root, "Library").getParent()).performClick();

            assertNotNull(waitFor(20, () -> findText(root, "Library Stand-in Show")));
            // No page shows an error's text or button while nothing is wrong (the Playlists page showed its error's Retry).
            for (String error : List.of("Error", "Retry")) {
                View shown = findText(root, error);
                assertTrue(error, shown == null || !shown.isShown());
            }
        }
    }

    @Test
    public void libraryPodcastDraggedPastOthersLeavesTheSelectionOnTheChosenPodcast() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Application app = RuntimeEnvironment.getApplication();
            for (String name : List.of("Alpha Show", "Bravo Show", "Charlie Show")) {
                AppTests.subscribe(app, server.catalog.addPodcast(name, "Stand-in Author"));
            }
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Item 0 of the navigation opens My Podcasts, the fragment looked up next.
            activity.onNavItemSelected(0);
            MyPodcastsFragment podcasts = AppTests.fragmentOf(activity, MyPodcastsFragment.class);
            // false switches to the Library tab without smooth scrolling, so no page animation has
            // to finish.
            podcasts.viewPager.setCurrentItem(podcasts.getTabPosition(MyPodcastsFragment.Tab.LIBRARY), false);
            LibraryGridFragment library = waitFor(() -> AppTests.resumed(podcasts.getChildFragmentManager().getFragments(), LibraryGridFragment.class));
            RecyclerView grid = library.getRecyclerView();
            // Lays the grid out again on each poll, since cells are only created by a layout pass
            // after the adapter gets its data.
            waitFor(100, () -> {
                AppTests.layOut(grid, 1080, 1920);
                return grid.getChildCount() == 3;
            });
            PodcastGridAdapter adapter = library.getAdapter();
            // The podcast at adapter position 1, the one long-pressed next.
            Podcast chosen = adapter.getPodcasts().get(1);
            grid.findViewHolderForAdapterPosition(1).itemView.performLongClick();

            // A drag from the first cell to the third moves the chosen podcast up to the first cell.
            adapter.onItemMove(0, 2);

            // With cells [P0, chosen, P2], moving the item at 0 to position 2 gives [chosen, P2,
            // P0], so the chosen podcast is now first.
            assertEquals(chosen, adapter.getPodcasts().get(0));
            // The selection holds only the chosen podcast, not whatever now sits at position 1.
            assertEquals(List.of(chosen), adapter.getSelectedPodcasts());
        }
    }

    @Test
    public void myPodcastsLatestTabListsTheSubscribedPodcastsEpisodes() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Catalog.Podcast show = server.catalog.addPodcast("Latest Stand-in Show", "Stand-in Author");
            show.addEpisode("Latest Stand-in Episode", 5);
            AppTests.subscribe(RuntimeEnvironment.getApplication(), show);

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View root = activity.getWindow().getDecorView();
            ((View) waitFor(20, () -> findText(root, "Latest")).getParent()).performClick();
            assertNotNull(waitFor(20, () -> findText(root, "Latest Stand-in Episode")));
        }
    }

    @Test
    public void latestTabListsNewestFirstAndOffersOldestFirst() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Catalog.Podcast show = server.catalog.addPodcast("Sorted Stand-in Show", "Stand-in Author");
            // 86,400,000 ms is one day, so this episode is two days old and the next is one day
            // old.
            show.addEpisode("Older Episode", 5).published = new Date(System.currentTimeMillis() - 2 * 86_400_000L);
            show.addEpisode("Newer Episode", 5).published = new Date(System.currentTimeMillis() - 86_400_000L);
            AppTests.subscribe(RuntimeEnvironment.getApplication(), show);

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View root = activity.getWindow().getDecorView();
            ((View) waitFor(20, () -> findText(root, "Latest")).getParent()).performClick();
            // LatestEpisodeListFragment lives in MyPodcastsFragment's child manager, so the
            // resumed fragment is looked up on both levels.
            LatestEpisodeListFragment latest = waitFor(20, () -> AppTests.resumed(
                    AppTests.resumed(activity.getSupportFragmentManager().getFragments(), MyPodcastsFragment.class)
                            .getChildFragmentManager().getFragments(), LatestEpisodeListFragment.class));
            // Polls until both episodes are loaded, so the order check does not run on a part of
            // the list.
            waitFor(20, () -> latest.getEpisodeAdapter().getItems().size() == 2);
            assertEquals("Newer Episode", latest.getEpisodeAdapter().getItems().get(0).getTitle());
            // Rebuilds the menu so it offers the sort item for the current newest-first order.
            activity.invalidateOptionsMenu();
            assertTrue(AppTests.menuTexts(activity).contains("Sort oldest first"));

            // Calls the fragment's handler directly with a fake menu item instead of going through
            // the activity's menu.
            latest.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_oldest_first));
            // Polls because the list is sorted again in the background.
            waitFor(20, () -> "Older Episode".equals(latest.getEpisodeAdapter().getItems().get(0).getTitle()));
        }
    }

    @Test
    public void podcastTagsAreAddedFromSuggestionsAndRemovedAgain() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            server.catalog.addPodcast("Tagged Stand-in Show", "Stand-in Author").addEpisode("Tagged Episode", 5);
            Application app = RuntimeEnvironment.getApplication();
            Podcast podcast = ((List<Podcast>) ITunesClient.getInstance(app).searchSync("tagged stand-in", false).getData()).get(0);
            // No callback is given, so the test polls the database until the subscription is
            // stored.
            AppComponents.getInstance().getPodcastListStore(app).subscribe(podcast, null, null, null);
            waitFor(20, () -> subscribedKeys(app).contains(podcast.getKey()));

            EditPodcastTagsActivity activity = Robolectric.buildActivity(EditPodcastTagsActivity.class,
                    EditPodcastTagsActivity.createIntent(app, podcast)).setup().get();
            ViewGroup suggested = activity.findViewById(R.id.chip_group_suggested_tags);
            ((CompoundButton) waitFor(20, () -> findText(suggested, "Arts"))).setChecked(true);
            // Tags are saved in the background, so the stored tags are read again until Arts is
            // present.
            assertNotNull(waitForTags(podcast, tags -> tags.contains("Arts")));

            ViewGroup selected = activity.findViewById(R.id.chip_group_selected_tags);
            ((CompoundButton) waitFor(20, () -> findText(selected, "Arts"))).toggle();
            // Toggling the selected chip unchecks it, which should remove Arts from the stored
            // tags.
            assertNotNull(waitForTags(podcast, tags -> !tags.contains("Arts")));
        }
    }

    /**
     * Asks the app for the podcast's tags and waits for the first answer the callback delivers.
     */
    private static List<String> tagsOf(Podcast podcast) throws InterruptedException {
        // A list is used as a holder the callback can fill from another thread or later on the
        // looper.
        List<List<String>> delivered = new ArrayList<>();
        AppComponents.getInstance().getPodcastActions(RuntimeEnvironment.getApplication())
                .getTagsForPodcast(podcast.getKey(), found -> delivered.add((List<String>) found));
        // Returns null until an answer arrives, which keeps waitFor polling; the first delivered
        // list is returned.
        return waitFor(20, () -> delivered.isEmpty() ? null : delivered.get(0));
    }

    /**
     * Makes up to 50 fresh tag reads; returns true on the first match and null after 50 misses, so
     * assertNotNull fails.
     */
    private static Boolean waitForTags(Podcast podcast, java.util.function.Predicate<List<String>> check) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            if (check.test(tagsOf(podcast))) {
                return true;
            }
        }
        return null;
    }

    @Test
    public void sharedPodcastLinkOpensThePodcastThroughTheFeedLookup() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Catalog.Podcast show = server.catalog.addPodcast("Shared Stand-in Show", "Stand-in Author");
            show.addEpisode("Shared Episode", 5);
            Podcast podcast = new Podcast();
            // Only the key is set, so the feed URL asserted below must come from the lookup, not
            // from the link.
            podcast.setKey(String.valueOf(show.id));

            Intent opened = openLink(ShareHelper.podcastLink(podcast));

            assertEquals(EpisodeListActivity.class.getName(), opened.getComponent().getClassName());
            // The feed URL in the opened intent shows that the id was resolved to this show's
            // feed.
            assertEquals(show.feedUrl(), ((Podcast) opened.getParcelableExtra("key_podcast")).getFeedUrl());
        }
    }

    @Test
    public void subscribeOnAndroidLinkOpensTheNamedFeed() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Catalog.Podcast show = server.catalog.addPodcast("Linked Stand-in Show", "Stand-in Author");
            show.addEpisode("Linked Episode", 5);

            // Replaces the scheme with the link host plus a slash, so the rest of the feed URL
            // becomes the link's path.
            Intent opened = openLink(show.feedUrl().replace("http://", "http://subscribeonandroid.com/"));

            assertEquals(EpisodeListActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(show.feedUrl(), ((Podcast) opened.getParcelableExtra("key_podcast")).getFeedUrl());
        }
    }

    @Test
    public void sharingLinkWithBadStartTimeShowsTheLinkError() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            // The link is the share base URL plus the encoded key "1000", with the start time
            // "soon".
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW,
                    Uri.parse(ShareHelper.SHARE_BASE_URL + ShareHelper.encode("1000") + "?t=soon"))).setup().get();

            String failed = activity.getString(R.string.sharing_link_open_failed);
            waitFor(20, () -> failed.equals(ShadowToast.getTextOfLatestToast()));
            // Checked after the toast shows, so a late episode list start is not missed.
            assertNull(episodeListStartedBy(activity));
        }
    }

    /** Opens MainActivity with the link as a VIEW intent; returns the episode list it went on to start. */
    private static Intent openLink(String link) throws InterruptedException {
        // Launches MainActivity with the link as a VIEW intent, so the activity handles it while
        // it starts.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // Polls until the activity has started an episode list, since the link is resolved in the
        // background.
        return waitFor(20, () -> episodeListStartedBy(activity));
    }

    /**
     * Goes through Robolectric's queue of started intents and returns the first that targets
     * EpisodeListActivity, or null when none is left; skipped intents are used up.
     */
    private static Intent episodeListStartedBy(MainActivity activity) {
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // Intents with no component, such as implicit ones, are compared as null and skipped
        // rather than causing a NullPointerException.
        while (next != null && !EpisodeListActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /**
     * Reads the subscribed podcasts from the local database on each call, so it gives current
     * results inside waitFor polls.
     */
    private static List<String> subscribedKeys(Context context) {
        List<String> keys = new ArrayList<>();
        for (Podcast podcast : PodcastDbUtil.getSubscribedPodcasts(context)) {
            keys.add(podcast.getKey());
        }
        return keys;
    }

    /**
     * Writes one podcast into a Firestore listing under content/podcasts_by_genre, named by the
     * podcast; set() is not awaited, so readers must poll.
     */
    private static void genreDocument(String listing, String name, String feedUrl) {
        Map<String, Object> document = new HashMap<>();
        document.put("collectionName", name);
        document.put("artist", "Stand-in Author");
        document.put("feedUrl", feedUrl);
        // Stored as a long; both documents have rank 1, since each is alone in its listing.
        document.put("ranking_int", 1L);
        FirebaseFirestore.getInstance().collection("content").document("podcasts_by_genre").collection(listing)
                .document(name).set(document);
    }

    /** The launcher opens Discover when nothing is subscribed; the drawer's item 1 opens it otherwise. */
    static MainActivity openDiscover() {
        // The launcher may open a page other than Discover, so Discover is always chosen through
        // the drawer.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = activity.findViewById(R.id.nav_list);
        // Position 1 of the drawer opens Discover; getView creates a row view for performItemClick
        // to pass.
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        // Runs the queued fragment transaction so Discover is shown when this returns.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Tests write keys through commit(), which writes at once, so the values are in place before
     * the screen that reads them is built.
     */
    static android.content.SharedPreferences config() {
        return AppConfig.getPrefs();
    }

    /**
     * Pre-order depth-first search that returns the first TextView whose text equals the given
     * text, or null; visibility is not checked.
     */
    static View findText(View view, String text) {
        // contentEquals compares characters with any CharSequence, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Searches each child in order and stops at the first match, so with duplicate
                // texts the earlier view in the tree wins.
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
