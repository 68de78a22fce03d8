/*
 * Exercises the app's Podchaser features through Robolectric activities against the test server,
 * whose podchaser, catalog and payments parts each test seeds first and later inspects. setUp
 * stores client credentials before each test. signIn turns a server-issued OAuth code into a
 * stored access token, appPodcast maps a catalog podcast to the app's model, and mainFragment
 * finds a screen's fragment tagged "main". The tests cover reviews and ratings, a review resent
 * after a failed post, and credits leading to a creator and his appearances. They also cover lists
 * and their owners, and sign-in through a browser redirect followed by listened marks.
 */
package com.dranerex.podcastguru.social;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.AppTestRunner;
import com.dranerex.podcastguru.AppTests;
import com.dranerex.podcastguru.R;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.dranerex.podcastguru.activity.AddReviewActivity;
import com.dranerex.podcastguru.activity.ListOfPodchaserListsActivity;
import com.dranerex.podcastguru.activity.PodchaserListActivity;
import com.dranerex.podcastguru.activity.PodchaserSignInActivity;
import com.dranerex.podcastguru.activity.PodchaserUserActivity;
import com.dranerex.podcastguru.fragment.PodchaserListFragment;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.activity.CreatorActivity;
import com.dranerex.podcastguru.activity.CreditsActivity;
import com.dranerex.podcastguru.activity.EpisodeAppearancesActivity;
import com.dranerex.podcastguru.fragment.CreditsFragment;
import com.dranerex.podcastguru.activity.ReviewListActivity;
import com.dranerex.podcastguru.fragment.AddReviewFragment;
import com.dranerex.podcastguru.fragment.ReviewListFragment;
import com.dranerex.podcastguru.model.Podcast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Catalog;
import unnamed.LabelSet;
import unnamed.ListItem;
import unnamed.PodchaserManager;
import unnamed.ReviewPoster;

/** Podchaser: reviews and ratings, credits and creators, lists and users, sign-in and listened marks. */
@RunWith(AppTestRunner.class)
public class PodchaserTest extends AppTests.WithServer {
    @Before
    public void setUp() throws Exception {
        // Runs before every test so the manager finds client credentials in the app_config
        // preferences; commit writes them synchronously, before any screen is built.
        app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                .putString("podchaser_client_id", "pg-client").putString("podchaser_client_secret", "pg-secret").commit();
    }

    /**
     * Builds the app model directly from the catalog entry with no network call. The key is the
     * catalog id as a string, so id 7 becomes key "7", the same id the seeded reviews, ratings and
     * credits are filed under.
     */
    static Podcast appPodcast(Catalog.Podcast podcast) {
        Podcast appPodcast = new Podcast();
        appPodcast.setKey(String.valueOf(podcast.id));
        appPodcast.setTitle(podcast.title);
        appPodcast.setOwner(podcast.author);
        appPodcast.setFeedUrl(podcast.feedUrl());
        return appPodcast;
    }

    /**
     * Exchanges an OAuth code that the server issues for the given account, then waits until the
     * manager holds an access token, so later posts are made as that account.
     */
    private void signIn(String account) throws InterruptedException {
        PodchaserManager manager = PodchaserManager.getInstance(app);
        manager.signIn(server.payments.oauthCode(account), null, null);
        waitFor(100, manager::hasAccessToken);
    }

    /**
     * Returns the fragment tagged "main" from the support fragment manager, or null if no fragment
     * carries that tag; the cast requires a FragmentActivity.
     */
    public static Fragment mainFragment(Activity activity) {
        return ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("main");
    }

    @Test
    public void reviewListShowsReviewsAndTheSignedInUserPostsAndDeletesOwnReview() throws Exception {
        Catalog.Podcast show = server.catalog.addPodcast("Night Sky", "Vera Lune");
        // Two reviews and one rating are seeded; the adapter count of 2 checked below shows that
        // the rating adds no row of its own.
        server.podchaser.addReview("alice", "PODCAST", show.id, "Great show");
        server.podchaser.addRating("alice", "PODCAST", show.id, 5);
        server.podchaser.addReview("carol", "PODCAST", show.id, "Lovely");
        Podcast podcast = appPodcast(show);

        Activity list = Robolectric.buildActivity(ReviewListActivity.class, ReviewListActivity.createPodcastIntent(app, podcast)).setup().get();
        ReviewListFragment reviews = (ReviewListFragment) mainFragment(list);
        // The adapter is assigned only once the reviews arrive, so the count is read after this
        // wait.
        waitFor(100, () -> reviews.adapter != null);
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        assertEquals(2, recycler.getAdapter().getItemCount());
        // Both reviews are laid out (each review row was as tall as the list, so the second never showed).
        AppTests.layOut(recycler, 1000, 2000);
        assertEquals(2, recycler.getChildCount());

        // The review list was opened while signed out; signing in now makes the post and delete
        // below act as this account.
        signIn("bob");
        ActivityController<AddReviewActivity> add = Robolectric.buildActivity(AddReviewActivity.class,
                AddReviewActivity.createIntentForPodcast(app, podcast, 4)).setup();
        AddReviewFragment addFragment = (AddReviewFragment) mainFragment(add.get());
        ((EditText) add.get().findViewById(R.id.review_edit_text)).setText("Clear and calm");
        ((RatingBar) add.get().findViewById(R.id.rating_bar)).setRating(4);
        // The review and the rating arrive at the server as separate records, so each is awaited
        // on its own before the add screen is expected to finish.
        addFragment.postReview();
        waitFor(100, () -> server.podchaser.reviews.stream().anyMatch(r -> "bob".equals(r.get("user"))));
        // New records are appended, so the last entry is the review just typed.
        Map<String, Object> posted = server.podchaser.reviews.get(server.podchaser.reviews.size() - 1);
        assertEquals("Clear and calm", posted.get("content"));
        waitFor(100, () -> server.podchaser.ratings.stream().anyMatch(r -> "bob".equals(r.get("user")) && Integer.valueOf(4).equals(r.get("rating"))));
        waitFor(100, add.get()::isFinishing);

        // Deletion goes through the list fragment opened earlier and is confirmed once no review
        // by this account remains on the server.
        reviews.deleteReview();
        waitFor(100, () -> server.podchaser.reviews.stream().noneMatch(r -> "bob".equals(r.get("user"))));
    }

    @Test
    public void reviewWhoseFirstPostFailsIsSentAgainAfterTheWait() throws Exception {
        Catalog.Podcast show = server.catalog.addPodcast("Night Sky", "Vera Lune");
        Podcast podcast = appPodcast(show);
        signIn("bob");
        PodchaserManager manager = PodchaserManager.getInstance(app);
        // The podcast's Podchaser id is not known yet, so the first post fails.
        ReviewPoster.getInstance(app).postPodcastReview(podcast, "Clear and calm");
        // Fetching the id fills mPodchaserIds, which the first attempt lacked, so the delayed
        // attempt can find the podcast.
        manager.getPodchaserIdForPodcast(podcast, id -> { }, error -> { });
        waitFor(100, () -> manager.mPodchaserIds.containsKey(podcast.getKey()));
        // The retry, 30 s after the failure, sends the review.
        waitFor(1000, () -> server.podchaser.reviews.stream().anyMatch(r -> "bob".equals(r.get("user"))));
    }

    @Test
    public void creditsLeadToTheCreatorAndHisEpisodeAppearances() throws Exception {
        Catalog.Podcast show = server.catalog.addPodcast("Night Sky", "Vera Lune");
        Catalog.Episode comets = show.addEpisode("Comets", 60);
        Map<String, Object> vera = server.podchaser.addCreator("Vera Lune", "Astronomer");
        // This creator gets both a podcast-level credit and a credit on the episode, and two more
        // creators fill out the credits screen.
        server.podchaser.addCredit(vera, "Host", show, null);
        server.podchaser.addCredit(vera, "Host", show, comets);
        server.podchaser.addCredit(server.podchaser.addCreator("Ann Orbit", "Producer"), "Producer", show, null);
        server.podchaser.addCredit(server.podchaser.addCreator("Bo Comet", "Editor"), "Editor", show, null);
        Podcast podcast = appPodcast(show);

        Activity credits = Robolectric.buildActivity(CreditsActivity.class, CreditsActivity.createIntentForPodcast(app, podcast)).setup().get();
        CreditsFragment creditsFragment = (CreditsFragment) mainFragment(credits);
        // The credits adapter is assigned when the response arrives, so layout waits for it.
        waitFor(100, () -> creditsFragment.creditsAdapter != null);
        RecyclerView creditList = credits.findViewById(R.id.recycler_view);
        AppTests.layOut(creditList, 1000, 2000);
        // The header and all three people are laid out (each person was as tall as the list, so the second grid row never showed).
        assertEquals(4, creditList.getChildCount());
        // Position 1 is the first person after the header; the click starts CreatorActivity, whose
        // intent is captured here and used to build the next screen.
        creditList.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent creatorIntent = shadowOf(credits).getNextStartedActivity();
        assertEquals(CreatorActivity.class.getName(), creatorIntent.getComponent().getClassName());

        Activity creator = Robolectric.buildActivity(CreatorActivity.class, creatorIntent).setup().get();
        // The creator's name becomes the action bar title.
        assertEquals("Vera Lune", ((CreatorActivity) creator).getActionBarTitle());
        RecyclerView appearances = creator.findViewById(R.id.recycler_view);
        // Waits for more than one item so that position 1 exists; the manual measure and layout
        // then create its view holder.
        waitFor(100, () -> appearances.getAdapter().getItemCount() > 1);
        appearances.measure(1000, 2000);
        appearances.layout(0, 0, 1000, 2000);
        // Clicking an appearance opens a choice dialog, which appears only after the main looper
        // idles.
        appearances.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the dialog's second entry, which starts EpisodeAppearancesActivity, as the next
        // assertion checks.
        choice.getListView().performItemClick(null, 1, 1);
        waitFor(100, () -> shadowOf(creator).peekNextStartedActivity() != null);
        Intent appearancesIntent = shadowOf(creator).getNextStartedActivity();
        assertEquals(EpisodeAppearancesActivity.class.getName(), appearancesIntent.getComponent().getClassName());

        Robolectric.buildActivity(EpisodeAppearancesActivity.class, appearancesIntent).setup();
        // The appearances screen is checked only by its traffic: the wait ends once the server has
        // logged at least four GraphQL requests in total, counting those of the earlier screens.
        waitFor(100, () -> server.requests().stream().filter(r -> r.contains("/graphql")).count() >= 4);
    }

    @Test
    public void listsOfAPodcastOpenTheListItsOwnerAndTheOwnersLists() throws Exception {
        Catalog.Podcast show = server.catalog.addPodcast("Night Sky", "Vera Lune");
        Map<String, Object> picks = server.podchaser.addList("carol", "Space picks", show);
        Catalog.Episode comets = show.addEpisode("Comets", 60);
        server.podchaser.addToList(picks, comets);
        server.podchaser.addReview("carol", "PODCAST", show.id, "Lovely");

        // The lists of an episode show the episode's artwork in their header.
        Episode episode = new Episode(comets.guid, String.valueOf(show.id));
        // The artwork path is under the test server's own URL, so fetching it shows up in the
        // server's request log.
        String artwork = "/images/" + comets.id + ".png";
        episode.setItunesImage(server.url() + artwork);
        Activity episodeLists = Robolectric.buildActivity(ListOfPodchaserListsActivity.class,
                ListOfPodchaserListsActivity.createIntentForEpisode(app, episode)).setup().get();
        RecyclerView episodeListRows = episodeLists.findViewById(R.id.recycler_view);
        waitFor(100, () -> episodeListRows.getAdapter() != null);
        AppTests.layOut(episodeListRows, 1000, 2000);
        // Logged requests end with a space and then the path, so matching on the space plus the
        // path rejects a longer path that merely ends the same way.
        waitFor(100, () -> server.requests().stream().anyMatch(r -> r.endsWith(" " + artwork)));

        Activity lists = Robolectric.buildActivity(ListOfPodchaserListsActivity.class,
                ListOfPodchaserListsActivity.createIntentForPodcast(app, AppTests.load(app, show).podcast)).setup().get();
        RecyclerView listRows = lists.findViewById(R.id.recycler_view);
        waitFor(100, () -> listRows.getAdapter() != null);
        AppTests.layOut(listRows, 1000, 2000);
        // The header names the podcast, not its author.
        TextView header = listRows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.entity_title);
        // Position 0 is the header, whose title is the lists_featuring format filled with the
        // podcast's title.
        assertEquals(app.getString(R.string.lists_featuring, "Night Sky"), header.getText().toString());
        View row = listRows.findViewHolderForAdapterPosition(1).itemView;
        row.performClick();
        Intent listIntent = shadowOf(lists).getNextStartedActivity();
        // The first instance is only built, not created, and is used just to read its title; a
        // second, fully set-up instance supplies the list fragment.
        assertEquals("Space picks", ((PodchaserListActivity) Robolectric.buildActivity(PodchaserListActivity.class, listIntent).get()).getActionBarTitle());
        PodchaserListFragment listFragment = (PodchaserListFragment) mainFragment(Robolectric.buildActivity(PodchaserListActivity.class, listIntent).setup().get());
        waitFor(100, () -> listFragment.adapter != null);
        // The list was created with the podcast and given one episode, so three items are the
        // header, the podcast row and the episode row.
        assertEquals(3, listFragment.adapter.getItemCount());
        // The list's podcast row carries the podcast's name and author where the rest of the app keeps them.
        Podcast listed = listFragment.adapter.getItems().stream().map(ListItem::getPodcast).filter(p -> p != null).findFirst().get();
        assertEquals("Night Sky", listed.getOwner());
        assertEquals("Vera Lune", listed.getTitle());
        // The list's episode row shows below the list's header (each row but the episode's filled the list) and opens its details.
        RecyclerView entries = listFragment.getRecyclerView();
        AppTests.layOut(entries, 1000, 2000);
        // Position 1 is the episode row; after the looper idles, its details are in the details
        // container.
        entries.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(listFragment.requireActivity().findViewById(R.id.details_container).isShown());

        // The owner link on the row clicked earlier starts the owner's user screen, whose intent
        // the lists activity records.
        row.findViewById(R.id.list_owner).performClick();
        Intent userIntent = shadowOf(lists).getNextStartedActivity();
        Activity user = Robolectric.buildActivity(PodchaserUserActivity.class, userIntent).setup().get();
        View stats = user.findViewById(R.id.stats_layout);
        waitFor(100, () -> stats.getVisibility() == View.VISIBLE);
        // The owner has the one review seeded at the start, so the count text is formatted with 1.
        assertEquals(app.getString(R.string.reviews_cnt, 1), ((TextView) user.findViewById(R.id.reviews_cnt)).getText().toString());
        user.findViewById(R.id.btn_lists).performClick();
        Activity userLists = Robolectric.buildActivity(ListOfPodchaserListsActivity.class, shadowOf(user).getNextStartedActivity()).setup().get();
        RecyclerView userListRows = userLists.findViewById(R.id.recycler_view);
        waitFor(100, () -> userListRows.getAdapter() != null);
        assertEquals(2, userListRows.getAdapter().getItemCount());

        // A user whose stats fail to load: the toast alone, no stats, link or lists button.
        Activity unknown = Robolectric.buildActivity(PodchaserUserActivity.class, PodchaserUserActivity.createIntent(app, new LabelSet(null, "nobody", null, null, null))).setup().get();
        waitFor(100, () -> app.getString(R.string.cant_load_user_data).equals(ShadowToast.getTextOfLatestToast()));
        // isShown is false when the view or any ancestor is not visible, so one expression covers
        // all three views.
        assertFalse(unknown.findViewById(R.id.stats_layout).isShown() || unknown.findViewById(R.id.podchaser_link).isShown() || unknown.findViewById(R.id.btn_lists).isShown());
    }

    @Test
    public void signInThroughTheBrowserRedirectThenMarkEpisodeListened() throws Exception {
        // Sets the authorize URL that the sign-in screen opens; the app receives the result at the
        // redirect_uri given in it.
        app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putString("podchaser_ios_oauth_url",
                "https://www.podchaser.com/oauth/authorize?response_type=code&client_id=pg-client&redirect_uri=exampleapp%3A%2F%2Fapp.example%2Fauth").commit();
        Catalog.Podcast show = server.catalog.addPodcast("Night Sky", "Vera Lune");
        Catalog.Episode comets = show.addEpisode("Comets", 60);
        Episode episode = new Episode(comets.guid, String.valueOf(show.id));
        PodchaserManager manager = PodchaserManager.getInstance(app);
        List<Object> errors = new ArrayList<>();
        // Before any sign-in, marking an episode listened reports an error, and the wait confirms
        // it.
        manager.setEpisodeCompleted(episode, true, null, errors::add);
        waitFor(100, () -> !errors.isEmpty());

        ActivityController<PodchaserSignInActivity> signIn = Robolectric.buildActivity(PodchaserSignInActivity.class).setup();
        // Setting up the sign-in screen starts a VIEW intent for the authorize page, captured here
        // as a browser would receive it.
        Intent browser = shadowOf(signIn.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // followRedirect acts as the browser, and its redirect target reaches the same activity as
        // a new VIEW intent through onNewIntent, which completes the sign-in.
        signIn.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(followRedirect(browser.getData().toString()))));
        waitFor(100, () -> signIn.get().isFinishing());
        // A successful sign-in finishes the screen with RESULT_OK and leaves the token stored in
        // the manager.
        assertEquals(Activity.RESULT_OK, shadowOf(signIn.get()).getResultCode());
        assertTrue(manager.hasAccessToken());

        List<Object> done = new ArrayList<>();
        manager.setEpisodeCompleted(episode, true, done::add, errors::add);
        waitFor(100, () -> !done.isEmpty());
        // The server's listened set now holds the entry for this episode.
        assertTrue(server.podchaser.listened.contains("listener:" + comets.id));

        Episode unknown = new Episode("no-such-guid", String.valueOf(show.id));
        errors.clear();
        // A guid the catalog never had ends in the error callback, with EmptyResultException as
        // the cause.
        manager.setEpisodeCompleted(unknown, true, done::add, errors::add);
        waitFor(100, () -> !errors.isEmpty());
        assertTrue(((Throwable) errors.get(0)).getCause() instanceof PodchaserManager.EmptyResultException);
    }

    /** What the browser does: opens the sign-in page and returns where it redirects to. */
    public static String followRedirect(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Without this the connection would request the redirect target itself; with it, the 302
        // status and its Location header come back unchanged.
        connection.setInstanceFollowRedirects(false);
        // The URL is the assertion message, so a failure names the page that did not redirect.
        assertEquals(url, 302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }
}
