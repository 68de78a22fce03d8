/*
 * Covers transcripts on the now-playing and transcript screens, and the profile, sign-out and
 * account deletion screens, under Robolectric with the SessionBridge shadows and the test server.
 * setUp stores Podchaser client credentials, turns the ExoPlayer preference off and gives shadowed
 * MediaPlayer sources a fixed duration. tearDown drops the cached RatingRepository and signs out
 * of Firebase, so no test inherits another's user or ratings. playAndOpenNowPlaying reaches the
 * now-playing screen, openTranscriptLines reads transcript lines from there, and openSettings is
 * where the profile tests start. The last tests give empty or missing input and expect empty
 * states, refused posts or deletions, or screens that close.
 */
package com.dranerex.podcastguru.social;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.AppTestRunner;
import com.dranerex.podcastguru.AppTests;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.AddReviewActivity;
import com.dranerex.podcastguru.activity.CreatorActivity;
import com.dranerex.podcastguru.activity.CreditsActivity;
import com.dranerex.podcastguru.activity.EpisodeAppearancesActivity;
import com.dranerex.podcastguru.activity.ListOfPodchaserListsActivity;
import com.dranerex.podcastguru.activity.MainActivity;
import com.dranerex.podcastguru.activity.NowPlayingActivity;
import com.dranerex.podcastguru.activity.PodchaserUserActivity;
import com.dranerex.podcastguru.activity.ReviewListActivity;
import com.dranerex.podcastguru.activity.profile.EmailSignInActivity;
import com.dranerex.podcastguru.activity.profile.SignOutActivity;
import com.dranerex.podcastguru.activity.profile.UserProfileActivity;
import com.dranerex.podcastguru.fragment.AddReviewFragment;
import com.dranerex.podcastguru.fragment.settings.SettingsFragment;
import com.dranerex.podcastguru.listen.SessionBridge;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.transcript.TranscriptActivity;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Catalog;
import unnamed.AlbyRepository;
import unnamed.AudioRepository;
import unnamed.PodcastHelper;
import unnamed.PodchaserManager;
import unnamed.RatingRepository;

/**
 * Podchaser transcripts on the transcript screen, the profile screen of the cloud, Podchaser and V4V accounts,
 * and the empty or wrong input the account and Podchaser screens check for.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = {SessionBridge.Session.class, SessionBridge.Controller.class, SessionBridge.Transport.class, SessionBridge.Player.class})
public class TranscriptsProfileTest extends AppTests.WithServer {
    @Before
    public void setUp() throws Exception {
        app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                .putString("podchaser_client_id", "pg-client").putString("podchaser_client_secret", "pg-secret").commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_enable_exoplayer_key), false).commit();
        // Every shadowed MediaPlayer source reports a 60000 ms duration with no preparation delay,
        // matching the 60-second episodes these tests add.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Each stand-in server numbers its podcasts from the same id, so ratings cached here must not answer later tests. */
    @After
    public void tearDown() {
        RatingRepository.mInstance = null;
        // Signing out keeps a Firebase user created by one test from still being signed in for the
        // next.
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void nowPlayingOpensPodchasersTranscriptWhenTheFeedHasNoneAndTheScreenJoinsItsWordsIntoPhrases() throws Exception {
        Catalog.Podcast show = server.catalog.addPodcast("Talk Cast", "Host");
        Catalog.Episode talk = show.addEpisode("Talk", 60);
        // The expected lines trace how these pieces combine. "Hello", "," and "listeners" follow
        // one another without gaps and become "Hello, listeners", with the comma attached. "Later
        // on", three seconds later, stays a line of its own, and the last entry, with one
        // timestamp and no utterance, produces no line.
        server.podchaser.transcripts.put(talk.id, "[{\"timestamp\":[\"00:00:00.500\",\"00:00:01\"],\"utterance\":\"Hello\"},"
                + "{\"timestamp\":[\"00:00:01\",\"00:00:01.200\"],\"utterance\":\",\"},"
                + "{\"timestamp\":[\"00:00:01.200\",\"00:00:02\"],\"utterance\":\"listeners\"},"
                + "{\"timestamp\":[\"00:00:05\",\"00:00:06\"],\"utterance\":\"Later on\"},{\"timestamp\":[\"00:00:07\"]}]");
        NowPlayingActivity nowPlaying = playAndOpenNowPlaying(show);
        // The feed has no transcript of its own, so the view model's transcript comes from
        // Podchaser; the menu is clicked only after it is set.
        waitFor(() -> nowPlaying.nowPlayingFragment.viewModel.getTranscript() != null);
        assertEquals(List.of("Hello, listeners", "Later on"), openTranscriptLines(nowPlaying, 2));
    }

    @Test
    public void theFeedsOwnTranscriptWinsOverPodchasers() throws Exception {
        Catalog.Podcast show = server.catalog.addPodcast("Both Cast", "Host");
        Catalog.Episode both = show.addEpisode("Both", 60);
        // The feed's transcript uses segments with start and end seconds and a body, and both
        // sources are set for the same episode.
        both.transcript = "{\"segments\":[{\"startTime\":0,\"endTime\":2,\"body\":\"From the feed\"}]}";
        server.podchaser.transcripts.put(both.id, "[{\"timestamp\":[\"00:00:00\",\"00:00:01\"],\"utterance\":\"From Podchaser\"}]");
        NowPlayingActivity nowPlaying = playAndOpenNowPlaying(show);
        // Waits for the episode rather than for a transcript, because on this path the Podchaser
        // transcript is expected to stay unset.
        waitFor(() -> nowPlaying.nowPlayingFragment.viewModel.getFeedItem() instanceof Episode);
        assertEquals(List.of("From the feed"), openTranscriptLines(nowPlaying, 1));
        // With the feed's transcript present, the Podchaser one is not stored in the view model.
        assertNull(nowPlaying.nowPlayingFragment.viewModel.getTranscript());
    }

    @Test
    public void withoutAnyTranscriptNowPlayingOpensNoTranscriptScreen() throws Exception {
        Catalog.Podcast show = server.catalog.addPodcast("Quiet Cast", "Host");
        show.addEpisode("Music only", 60);
        NowPlayingActivity nowPlaying = playAndOpenNowPlaying(show);
        String episodeId = AudioRepository.getInstance(app).getMediaId();
        // The Podchaser lookup is done once the manager has cached a feed result for the playing
        // media id; idling the main looper then delivers anything posted back before the
        // transcript is checked.
        waitFor(() -> PodchaserManager.getInstance(app).mEpisodeFeedCache.containsKey(episodeId));
        ShadowLooper.idleMainLooper();
        assertNull(nowPlaying.nowPlayingFragment.viewModel.getTranscript());
        shadowOf(nowPlaying).clickMenuItem(R.id.menu_episode_transcript);
        // With no transcript from either source, the menu item starts no activity.
        assertNull(shadowOf(nowPlaying).getNextStartedActivity());
    }

    @Test
    public void settingsOpenTheSignedInAccountsProfileWhichSignsOutOrClosesWhenNobodyIsSignedIn() throws Exception {
        FirebaseAuth.getInstance().signOut();
        // Creating the account also signs it in, and idling the looper lets that task complete
        // before settings are opened.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("reader@mail.example", "Reader2026!pass");
        ShadowLooper.idleMainLooper();
        SettingsFragment settings = openSettings();
        // The cloud account entry is visible and titled with the signed-in user's email.
        Preference account = settings.findPreference("pref_sync_to_cloud_signed_in_user");
        assertTrue(account.isVisible());
        assertEquals("reader@mail.example", account.getTitle().toString());
        account.performClick();
        Intent intent = shadowOf(settings.requireActivity()).getNextStartedActivity();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        assertEquals("reader@mail.example", ((TextView) profile.findViewById(R.id.user_name)).getText().toString());

        profile.findViewById(R.id.sign_out).performClick();
        // Sign-out is started for a result, so the profile can react to its outcome.
        Intent signOutIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(SignOutActivity.class.getName(), signOutIntent.getComponent().getClassName());
        SignOutActivity signOut = Robolectric.buildActivity(SignOutActivity.class, signOutIntent).setup().get();
        signOut.findViewById(R.id.sign_out_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The two activities are built separately, so the sign-out screen's result code is
        // delivered to the profile by hand; the profile then finishes.
        shadowOf(profile).receiveResult(signOutIntent, shadowOf(signOut).getResultCode(), null);
        assertTrue(profile.isFinishing());

        FirebaseAuth.getInstance().signOut();
        // The same intent with nobody signed in gives an empty name, and sign-out just closes the
        // screen.
        UserProfileActivity empty = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        assertEquals("", ((TextView) empty.findViewById(R.id.user_name)).getText().toString());
        // Clears the earlier starts so the null check below sees only what the sign-out click
        // started.
        shadowOf(empty).clearNextStartedActivities();
        empty.findViewById(R.id.sign_out).performClick();
        assertTrue(empty.isFinishing());
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void podchaserAndWalletProfilesShowTheirAccountsAndPodchaserSignOutForgetsTheToken() throws Exception {
        PodchaserManager podchaser = PodchaserManager.getInstance(app);
        // Signs in to Podchaser with a server-issued code; the profile then loads the account's
        // name from the server.
        podchaser.signIn(server.payments.oauthCode("dana"), null, null);
        waitFor(podchaser::hasAccessToken);
        SettingsFragment settings = openSettings();
        Preference podchaserEntry = settings.findPreference("pref_podchaser_yes");
        assertTrue(podchaserEntry.isVisible());
        // The Podchaser entry appears in settings once a token exists and opens the same profile
        // activity.
        podchaserEntry.performClick();
        Intent intent = shadowOf(settings.requireActivity()).getNextStartedActivity();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        TextView name = profile.findViewById(R.id.user_name);
        waitFor(() -> "dana".contentEquals(name.getText()));
        // Podchaser sign-out asks for confirmation; pressing the positive button and idling clears
        // the token and finishes the profile.
        profile.findViewById(R.id.sign_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(profile.isFinishing());
        assertFalse(podchaser.hasAccessToken());

        // The wallet is funded on the server before the code is exchanged, so the profile has a
        // balance to show.
        server.payments.wallet("erin", 5000);
        boolean[] connected = new boolean[1];
        // Only the success callback sets the flag and the error callback ignores its argument, so
        // a failed exchange leaves the wait unsatisfied.
        AlbyRepository.getInstance(app).exchangeAuthCode(server.payments.oauthCode("erin"), "verifier", result -> connected[0] = true, error -> { });
        waitFor(() -> connected[0]);
        // The profile type extra "v4v" selects the wallet profile, whose name, email and balance
        // fill in asynchronously.
        UserProfileActivity wallet = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(app, UserProfileActivity.class).putExtra("key_profile_type", "v4v")).setup().get();
        TextView balance = wallet.findViewById(R.id.user_balance);
        waitFor(() -> balance.getText().length() > 0 && ((TextView) wallet.findViewById(R.id.user_name)).getText().length() > 0);
        assertEquals("erin@getalby.com", ((TextView) wallet.findViewById(R.id.user_name)).getText().toString());
        assertEquals("erin@example.com", ((TextView) wallet.findViewById(R.id.user_email)).getText().toString());
    }

    @Test
    public void deletingAnEmailAccountWithAWrongPasswordDeletesNothing() throws Exception {
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("keeper@mail.example", "Keeper2026!pass");
        ShadowLooper.idleMainLooper();
        // Started without an intent, the sign-out screen acts on the current Firebase user.
        SignOutActivity signOut = Robolectric.buildActivity(SignOutActivity.class).setup().get();
        signOut.findViewById(R.id.delete_account_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming deletion first requires signing in again: the screen starts email sign-in for
        // a result, with the current email already filled in.
        ShadowLooper.idleMainLooper();
        Intent emailIntent = shadowOf(signOut).getNextStartedActivityForResult().intent;
        EmailSignInActivity email = Robolectric.buildActivity(EmailSignInActivity.class, emailIntent).setup().get();
        assertEquals("keeper@mail.example", ((TextView) email.findViewById(R.id.email)).getText().toString());
        ((TextView) email.findViewById(R.id.password)).setText("wrong");
        // The wrong password fails the sign-in. The toast appears and the screen stays open, the
        // backend records no deletion, and the same user is still signed in.
        email.findViewById(R.id.sign_in_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.authentication_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(email.isFinishing());
        assertTrue(server.backend.deletedAccounts.isEmpty());
        assertEquals("keeper@mail.example", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void aPodcastWithoutReviewsCreditsOrListsShowsEmptyStatesAndAnEmptyReviewIsNotPosted() throws Exception {
        Podcast podcast = PodchaserTest.appPodcast(server.catalog.addPodcast("New Show", "Nobody Yet"));
        // All three screens get the same podcast, which has no reviews, credits or lists on the
        // server.
        for (Intent intent : List.of(ReviewListActivity.createPodcastIntent(app, podcast), CreditsActivity.createIntentForPodcast(app, podcast),
                ListOfPodchaserListsActivity.createIntentForPodcast(app, podcast))) {
            // The activity class comes from the intent's component, so one loop serves all three
            // screens; the cast is unchecked.
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            // The empty state stands from the start: the list that the empty result hides tells it came.
            waitFor(() -> screen.findViewById(R.id.recycler_view).getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_state_view).getVisibility());
        }

        // A rating of 0 with text of only spaces counts as an empty review. The toast shows, the
        // screen stays open, and the server records neither a review nor a rating.
        ActivityController<AddReviewActivity> add = Robolectric.buildActivity(AddReviewActivity.class, AddReviewActivity.createIntentForPodcast(app, podcast, 0)).setup();
        ((EditText) add.get().findViewById(R.id.review_edit_text)).setText("   ");
        ((AddReviewFragment) PodchaserTest.mainFragment(add.get())).postReview();
        assertEquals(app.getString(R.string.cant_post_empty_review), ShadowToast.getTextOfLatestToast());
        assertFalse(add.get().isFinishing());
        assertTrue(server.podchaser.reviews.isEmpty() && server.podchaser.ratings.isEmpty());
    }

    @Test
    public void creatorAppearancesAndUserScreensStartedWithoutTheirSubjectClose() {
        // Each screen is built with no intent, so it lacks its subject and finishes during setup;
        // the simple name labels a failing case.
        for (Class<? extends Activity> screen : List.of(CreatorActivity.class, EpisodeAppearancesActivity.class, PodchaserUserActivity.class)) {
            assertTrue(screen.getSimpleName(), Robolectric.buildActivity(screen).setup().get().isFinishing());
        }
    }

    /** Opens the transcript from the now-playing menu and returns the texts of its lines once the given number shows. */
    private static List<String> openTranscriptLines(NowPlayingActivity nowPlaying, int count) throws InterruptedException {
        // Clicking the menu item only records the started intent, so the transcript screen is
        // built from it here.
        shadowOf(nowPlaying).clickMenuItem(R.id.menu_episode_transcript);
        Intent intent = shadowOf(nowPlaying).getNextStartedActivity();
        assertEquals(TranscriptActivity.class.getName(), intent.getComponent().getClassName());
        TranscriptActivity transcript = Robolectric.buildActivity(TranscriptActivity.class, intent).setup().get();
        RecyclerView lines = transcript.findViewById(R.id.transcript_recycler_view);
        // Waits for the expected line count, then lays out the list so view holders exist for
        // positions 0 through count minus one.
        waitFor(() -> lines.getVisibility() == View.VISIBLE && lines.getAdapter().getItemCount() == count);
        AppTests.layOut(lines, 1000, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each line's text is trimmed, so the comparison ignores leading and trailing
            // whitespace.
            texts.add(((TextView) lines.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.transcript_item_text)).getText().toString().trim());
        }
        return texts;
    }

    private SettingsFragment openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab index 2 holds the settings fragment, as the cast on the return assumes; idling lets
        // the fragment transaction run.
        main.showTab(2, null);
        ShadowLooper.idleMainLooper();
        return (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Subscribes to the show, plays its first episode through the audio service and opens the now-playing screen. */
    private NowPlayingActivity playAndOpenNowPlaying(Catalog.Podcast show) throws Exception {
        // The first episode of the subscription is the one played.
        Episode episode = (Episode) AppTests.subscribe(app, show).episodes.get(0);
        PodcastHelper.startAudioPlayback(app, episode, false, false, true);
        // Starting playback asks for the audio service, which is run here so that the repository's
        // media id gets set.
        AppTests.runStartedAudioService(app);
        // Now-playing is opened only once the audio repository reports this episode as the current
        // media.
        waitFor(() -> episode.getId().equals(AudioRepository.getInstance(app).getMediaId()));
        return Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
    }
}
