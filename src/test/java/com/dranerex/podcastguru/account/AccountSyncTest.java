/*
 * Tests the account and sync flows end to end against a local StubServer that receives all hosts,
 * with Firebase auth and Firestore driven from the test. Sign-in, sign-out and delete run through
 * the real activities. Results that Robolectric does not deliver by itself are fed back with
 * receiveResult on the same intent the caller started. Cloud sync is checked by reading and
 * writing Firestore documents under "users/<uid>/…" while the app's stores react. VIP comes from
 * purchase updates sent straight to the BillingManager singleton. Purchase reports are checked
 * through the backend's recorded purchases and the state of the unique "purchase-report-delivery"
 * work.
 */
package com.dranerex.podcastguru.account;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.TwoStatePreference;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dranerex.podcastguru.AppTestRunner;
import com.dranerex.podcastguru.AppTests;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.BecomeVipActivity;
import com.dranerex.podcastguru.activity.EpisodeListActivity;
import com.dranerex.podcastguru.activity.MainActivity;
import com.dranerex.podcastguru.activity.profile.EmailSignInActivity;
import com.dranerex.podcastguru.activity.profile.SignInActivity;
import com.dranerex.podcastguru.activity.profile.SignOutActivity;
import com.dranerex.podcastguru.fragment.settings.SettingsFragment;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Catalog;
import stubs.server.StubServer;
import unnamed.AppComponents;
import unnamed.AppConfig;
import unnamed.BillingManager;
import unnamed.CloudTokenRepository;
import unnamed.ListenTimeTracker;
import unnamed.PodcastData;
import unnamed.PodcastHelper;
import unnamed.PodcastListStore;
import unnamed.PrefsSettingsStore;
import unnamed.PurchaseReportScheduler;
import unnamed.SettingsRepository;

/** Account (sign in, sign out, delete), profile stats, VIP-gated cloud sync and the VIP purchase screen with its purchase reports. */
@RunWith(AppTestRunner.class)
public class AccountSyncTest {

    /**
     * The flows below enqueue their own work. The active network is marked validated, as a device online reports it
     * (WorkManager's CONNECTED constraint needs that).
     */
    @Before
    public void workManagerForThisApplication() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The fresh capabilities carry INTERNET and VALIDATED and are attached to the current
        // active network, so ConnectivityManager reports that network as online.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        AppTests.workManagerFor(app);
    }

    @After
    public void dropTestPurchase() {
        // After every test, an OK purchases update with an empty list goes to the same singleton
        // the tests use to grant VIP, so the next test starts from an update without purchases.
        BillingManager.getInstance(RuntimeEnvironment.getApplication()).onPurchasesUpdated(ok(), Collections.emptyList());
    }

    @Test
    public void emailSignUpFromSignInScreenLinksTheAnonymousUser() throws Exception {
        // The try-with-resources closes the server when the test ends, including on a failed
        // assertion.
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Application app = RuntimeEnvironment.getApplication();
            // The anonymous user is kept so its uid can be compared with the user after sign-up.
            FirebaseUser anonymous = anonymousUser();
            SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
            signIn.findViewById(R.id.email_sign_in_button).performClick();
            // The same intent is used to build EmailSignInActivity and later to hand its result
            // back to SignInActivity.
            Intent emailIntent = shadowOf(signIn).getNextStartedActivityForResult().intent;
            assertEquals(EmailSignInActivity.class.getName(), emailIntent.getComponent().getClassName());

            EmailSignInActivity email = Robolectric.buildActivity(EmailSignInActivity.class, emailIntent).setup().get();
            // The switch puts the screen in sign-up mode before the address and password are
            // filled in.
            email.findViewById(R.id.sign_up_switch_button).performClick();
            ((TextView) email.findViewById(R.id.email)).setText("listener@mail.example");
            ((TextView) email.findViewById(R.id.password)).setText("short1!");
            email.findViewById(R.id.sign_in_button).performClick();
            // The weak password is refused with a toast and the user is still anonymous, so a
            // rejected password changes no account.
            assertEquals(app.getString(R.string.enter_valid_password), ShadowToast.getTextOfLatestToast());
            assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());

            ((TextView) email.findViewById(R.id.password)).setText("Listener2026!");
            email.findViewById(R.id.sign_in_button).performClick();
            // Auth completion is posted to the main looper and needs this idle before the activity
            // finishes.
            ShadowLooper.idleMainLooper();
            assertTrue(email.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(email).getResultCode());

            // Robolectric does not route the email screen's result to its caller, so the RESULT_OK
            // is delivered by hand.
            shadowOf(signIn).receiveResult(emailIntent, Activity.RESULT_OK, null);
            ShadowLooper.idleMainLooper();
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            // The same uid with the new email shows the anonymous account was linked rather than
            // replaced.
            assertEquals(anonymous.getUid(), user.getUid());
            assertEquals("listener@mail.example", user.getEmail());
            assertEquals(View.VISIBLE, signIn.findViewById(R.id.signed_in).getVisibility());
            // No purchase has been made, so the post-sign-in text is the not-VIP message, and its
            // OK button leads to BecomeVipActivity.
            assertEquals(app.getString(R.string.not_vip), ((TextView) signIn.findViewById(R.id.post_sign_in_message)).getText().toString());
            signIn.findViewById(R.id.button_signed_in_ok).performClick();
            assertEquals(BecomeVipActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void emailSignInWithWrongPasswordFailsAndCancelledGoogleSignInKeepsTheAnonymousUser() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Application app = RuntimeEnvironment.getApplication();
            anonymousUser();
            // The owner account is created and an anonymous sign-in follows, so the wrong password
            // is then tried against an address that exists.
            FirebaseAuth.getInstance().createUserWithEmailAndPassword("owner@mail.example", "Owner2026!pass");
            FirebaseAuth.getInstance().signInAnonymously();
            ShadowLooper.idleMainLooper();

            EmailSignInActivity email = Robolectric.buildActivity(EmailSignInActivity.class).setup().get();
            ((TextView) email.findViewById(R.id.email)).setText("owner@mail.example");
            ((TextView) email.findViewById(R.id.password)).setText("wrong");
            email.findViewById(R.id.sign_in_button).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(app.getString(R.string.authentication_failed), ShadowToast.getTextOfLatestToast());
            assertFalse(email.isFinishing());

            SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
            ((ViewGroup) signIn.findViewById(R.id.google_sign_in_button)).getChildAt(0).performClick();
            Intent googleIntent = shadowOf(signIn).getNextStartedActivityForResult().intent;
            assertNotNull(googleIntent);
            // A cancelled Google result must leave the anonymous user in place and show the
            // sign-in-required view.
            shadowOf(signIn).receiveResult(googleIntent, Activity.RESULT_CANCELED, null);
            ShadowLooper.idleMainLooper();
            assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
            assertEquals(View.VISIBLE, signIn.findViewById(R.id.sign_in_required).getVisibility());
            signIn.finish();
            // The activity is finished without having set OK, so the caller sees RESULT_CANCELED.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(signIn).getResultCode());
        }
    }

    @Test
    public void appleSignInThenDeleteAccountReauthenticatesAndDeletesOnTheBackend() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            String uid = signInWithApple();

            SignOutActivity signOut = Robolectric.buildActivity(SignOutActivity.class).setup().get();
            signOut.findViewById(R.id.delete_account_btn).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Deletion completes asynchronously, so the test waits until the sign-out screen
            // finishes.
            waitFor(100, signOut::isFinishing);

            // The backend's list must hold exactly this uid, once, and the delete function must
            // have been called with POST.
            assertEquals(List.of(uid), server.backend.deletedAccounts);
            assertTrue(server.requests().contains("POST functions.example /gcf_delete_acct"));
            assertEquals(Activity.RESULT_OK, shadowOf(signOut).getResultCode());
            FirebaseUser now = FirebaseAuth.getInstance().getCurrentUser();
            // After deletion a new anonymous user with a different uid is signed in.
            assertTrue(now.isAnonymous());
            assertNotEquals(uid, now.getUid());
        }
    }

    @Test
    public void profileShowsListeningStatsAndTheSignedInUserUntilSignOut() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Application app = RuntimeEnvironment.getApplication();
            ListenTimeTracker tracker = ListenTimeTracker.getInstance(app);
            Podcast first = podcast("101", "First show");
            Podcast second = podcast("102", "Second show");
            // The logs are two views of the first show, one view of the second and one
            // subscription to the second. The profile is therefore expected to show 2 browsed
            // podcasts and 1 subscription.
            tracker.logPodcastView(first);
            tracker.logPodcastView(first);
            tracker.logPodcastView(second);
            tracker.logSubscription(second);
            // An empty task on the tracker's executor is awaited, with a 10 second limit, before
            // the profile is opened.
            tracker.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.showTab(4, null);
            waitFor(100, () -> main.findViewById(R.id.stats_contents) != null && main.findViewById(R.id.stats_contents).getVisibility() == View.VISIBLE);
            assertEquals("2", text(main, R.id.browsed_podcasts_value));
            assertEquals("1", text(main, R.id.new_subscriptions_value));
            // No episode was started, so the started count is 0 and the most-listened podcast
            // shows "-".
            assertEquals("0", text(main, R.id.started_episodes_value));
            assertEquals("-", text(main, R.id.most_listened_podcast_value));
            assertEquals(View.VISIBLE, main.findViewById(R.id.not_signed_in_view).getVisibility());

            // Changing the time period reloads the stats, and the same logs still give 2 browsed
            // podcasts.
            main.findViewById(R.id.time_period).performClick();
            waitFor(100, () -> main.findViewById(R.id.stats_contents).getVisibility() == View.VISIBLE);
            assertEquals("2", text(main, R.id.browsed_podcasts_value));

            signInWithApple();
            // A new MainActivity is built after the Apple sign-in, and its profile tab shows the
            // signed-in view.
            MainActivity profile = Robolectric.buildActivity(MainActivity.class).setup().get();
            profile.showTab(4, null);
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, profile.findViewById(R.id.signed_in_view).getVisibility());

            profile.findViewById(R.id.button_sign_out).performClick();
            // The sign-out button starts SignOutActivity for result, and its intent is reused to
            // build that screen and to return the result.
            Intent signOutIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
            SignOutActivity signOut = Robolectric.buildActivity(SignOutActivity.class, signOutIntent).setup().get();
            signOut.findViewById(R.id.sign_out_btn).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(Activity.RESULT_OK, shadowOf(signOut).getResultCode());
            // The RESULT_OK is delivered by hand, after which the profile must switch back to the
            // not-signed-in view for a new anonymous user.
            shadowOf(profile).receiveResult(signOutIntent, Activity.RESULT_OK, null);
            ShadowLooper.idleMainLooper();
            assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
            assertEquals(View.VISIBLE, profile.findViewById(R.id.not_signed_in_view).getVisibility());
            assertEquals(View.GONE, profile.findViewById(R.id.signed_in_view).getVisibility());
        }
    }

    @Test
    public void cloudSyncSwitchSendsNonVipToBecomeVipAndAppliesCloudSettingsForVip() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Application app = RuntimeEnvironment.getApplication();
            String uid = signInWithApple();
            // A playback speed of 1.5 is put in the account's settings document before sync is
            // turned on, so its arrival locally shows the cloud settings were applied.
            FirebaseFirestore.getInstance().document("users/" + uid + "/settings/user_settings").set(Map.of("globalPodcastPlaybackSpeed", 1.5));
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.showTab(2, null);
            ShadowLooper.idleMainLooper();
            SettingsFragment settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            TwoStatePreference cloudSync = settings.findPreference(app.getString(R.string.pref_enable_cloud_sync_key));

            // Without VIP the click leaves the switch off and sync disabled, opens
            // BecomeVipActivity for result, and keeps the local speed at 1.0.
            cloudSync.performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(cloudSync.isChecked());
            assertFalse(AppComponents.getInstance().isCloudSyncEnabled(app));
            assertEquals(BecomeVipActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
            assertEquals(1.0f, AppComponents.getInstance().getSettingsStore(app).getGlobalPlaybackSpeed(), 0.001f);

            // A VIP purchase is delivered straight to BillingManager, after which the same click
            // turns sync on and the cloud speed of 1.5 reaches the local store.
            BillingManager.getInstance(app).onPurchasesUpdated(ok(), List.of(vipPurchase("token-sync")));
            ShadowLooper.idleMainLooper();
            cloudSync.performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(AppComponents.getInstance().isCloudSyncEnabled(app));
            waitFor(100, () -> AppComponents.getInstance().getSettingsStore(app).getGlobalPlaybackSpeed() == 1.5f);

            // With cloud sync on, a feed login goes to the account's tokens and comes back from them.
            waitFor(100, CloudTokenRepository.getInstance(app)::isListening);
            // The token is set only after the repository reports it is listening, and it must come
            // back both from the cloud repository and from the subscription index.
            AppComponents.getInstance().getSubscriptionIndex(app).setToken("feed-1", "user:pass");
            waitFor(100, () -> "user:pass".equals(CloudTokenRepository.getInstance(app).getToken("feed-1")));
            assertEquals("user:pass", AppComponents.getInstance().getSubscriptionIndex(app).getToken("feed-1"));
        }
    }

    @Test
    public void withCloudSyncSubscriptionsGoToTheAccountAndOnesFromAnotherDeviceAreSubscribedHere() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Application app = RuntimeEnvironment.getApplication();
            // Holds the document prefix "users/<uid>/subscriptions/", and each podcast's document
            // is named by its catalog id.
            String subscriptions = "users/" + signInWithApple() + "/subscriptions/";
            AppComponents.enableCloudSync(app);
            Catalog.Podcast here = server.catalog.addPodcast("Made Here", "Ann");
            here.addEpisode("One", 60);
            PodcastData data = AppTests.subscribe(app, here);
            Podcast podcast = data.podcast;
            // Subscribing here must create the account document, with the feed URL the podcast was
            // subscribed with.
            waitFor(100, () -> cloudDocument(subscriptions + here.id).exists());
            assertEquals(here.feedUrl(), cloudDocument(subscriptions + here.id).getString("feedUrl"));

            // Another signed-in device subscribed: its document reaches the account's subscriptions.
            Catalog.Podcast there = server.catalog.addPodcast("Made There", "Bob");
            there.addEpisode("Two", 60);
            // The document is written the way another device would write it, with itunesId,
            // feedUrl and collectionName, and the local store must then report the podcast as
            // subscribed.
            FirebaseFirestore.getInstance().document(subscriptions + there.id).set(Map.of("itunesId", String.valueOf(there.id),
                    "feedUrl", there.feedUrl(), "collectionName", there.title));
            PodcastListStore store = AppComponents.getInstance().getPodcastListStore(app);
            waitFor(100, () -> store.isSubscribed(String.valueOf(there.id)));

            // Starting an episode raises the podcast's score in the account as it does here.
            long score = cloudDocument(subscriptions + here.id).getLong("score");
            PodcastHelper.startAudioPlayback(app, (Episode) data.episodes.get(0), false, false, true);
            waitFor(100, () -> cloudDocument(subscriptions + here.id).getLong("score") == score + 1);

            // A feed that moved: subscribed at an address that is gone, its podcast screen finds the new one, and so does the account.
            Catalog.Podcast moved = server.catalog.addPodcast("Moved Away", "Cy");
            moved.addEpisode("Three", 60);
            PodcastData movedData = AppTests.load(app, moved);
            // The feed URL is replaced with an address on the local server before subscribing, so
            // the account document first holds that address.
            movedData.podcast.setFeedUrl(server.url() + "/feeds/1.xml");
            boolean[] movedSubscribed = {false};
            PodcastHelper.subscribePodcast(app, movedData.podcast, movedData.buildSummary(), null, () -> movedSubscribed[0] = true);
            waitFor(100, () -> movedSubscribed[0] && cloudDocument(subscriptions + moved.id).exists());
            assertEquals(movedData.podcast.getFeedUrl(), cloudDocument(subscriptions + moved.id).getString("feedUrl"));
            // Opening the podcast screen must find the feed's current address and write it into
            // the account document.
            Robolectric.buildActivity(EpisodeListActivity.class, EpisodeListActivity.createPodcastIntent(app, movedData.podcast, false)).setup();
            waitFor(100, () -> moved.feedUrl().equals(cloudDocument(subscriptions + moved.id).getString("feedUrl")));

            boolean[] unsubscribed = {false};
            // The callback only sets a flag, and the wait also needs the account document to be
            // gone after unsubscribing.
            store.unsubscribe(podcast, null, error -> unsubscribed[0] = true);
            waitFor(100, () -> unsubscribed[0] && !cloudDocument(subscriptions + here.id).exists());
            // Sync is turned off and an anonymous user is restored at the end of the test.
            AppComponents.disableCloudSync(app);
            anonymousUser();
        }
    }

    @Test
    public void uploadedLocalSettingsKeepAPodcastsHideCompletedSetting() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Application app = RuntimeEnvironment.getApplication();
            String uid = signInWithApple();
            Catalog.Podcast hidden = server.catalog.addPodcast("Hide Played", "Ann");
            hidden.addEpisode("One", 60);
            String key = AppTests.subscribe(app, hidden).podcast.getKey();
            // The hide-completed setting is stored locally before sync is enabled, so only the
            // explicit push can carry it to the account.
            PrefsSettingsStore.getInstance(app).setHideCompletedForPodcast(true, key);

            AppComponents.enableCloudSync(app);
            SettingsRepository.getInstance(app).pushLocalSettings();
            // Per-podcast settings are stored under "podcast_settings/<podcast key>" inside the
            // user's settings document.
            String path = "users/" + uid + "/settings/user_settings/podcast_settings/" + key;
            waitFor(100, () -> cloudDocument(path).exists());
            assertEquals(Boolean.TRUE, cloudDocument(path).getBoolean("hideCompletedEpisodes"));
            // The local setting must still be true after the upload and any settings that come
            // back.
            assertTrue(AppComponents.getInstance().getSettingsStore(app).isHideCompletedForPodcast(key));
            AppComponents.disableCloudSync(app);
            anonymousUser();
        }
    }

    /**
     * Takes the snapshot straight from the result of the get() task, without awaiting it. The
     * callers that use waitFor read it again on each check.
     */
    private static DocumentSnapshot cloudDocument(String path) {
        return FirebaseFirestore.getInstance().document(path).get().getResult();
    }

    @Test
    public void becomeVipScreenOffersThePurchaseWhileBillingAnswersUnpaid() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            BecomeVipActivity vip = Robolectric.buildActivity(BecomeVipActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, vip.findViewById(R.id.initial_layout).getVisibility());
            assertEquals(View.GONE, vip.findViewById(R.id.success_layout).getVisibility());
            // Billing answers unpaid, so the click keeps the initial layout and the status still
            // grants no VIP.
            vip.findViewById(R.id.become_vip_btn).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, vip.findViewById(R.id.initial_layout).getVisibility());
            assertFalse(BillingManager.getInstance(vip).getStatus().grantsVip());
            // "Not now" finishes the screen with RESULT_CANCELED.
            vip.findViewById(R.id.not_now_btn).performClick();
            assertTrue(vip.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(vip).getResultCode());
        }
    }

    @Test
    public void completedPurchaseIsReportedToTheBackendWithTheUsersIdToken() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Application app = RuntimeEnvironment.getApplication();
            // The stored API key matches the bearer the backend expects, so the report is
            // accepted.
            AppConfig.getPrefs().edit().putString("pguru_api_key", "report-key").commit();
            server.backend.purchaseBearer("report-key");
            String uid = anonymousUser().getUid();
            // The test waits for the delivery scheduled by the anonymous sign-in to finish before
            // the purchase arrives.
            deliveryIdle(app);

            BillingManager.getInstance(app).onPurchasesUpdated(ok(), List.of(vipPurchase("token-report")));
            // The backend records purchases by uid and then by purchase token.
            waitFor(100, () -> server.backend.purchases.containsKey(uid));
            assertTrue(server.backend.purchases.get(uid).containsKey("token-report"));
            // The user's pending reports must be empty once delivery has succeeded.
            waitFor(100, () -> PurchaseReportScheduler.getInstance(app).getStore().findPending(uid).isEmpty());
        }
    }

    @Test
    public void purchaseReportStaysQueuedWhenTheBackendRefusesTheApiKey() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Application app = RuntimeEnvironment.getApplication();
            // The stored key differs from the bearer the backend expects, so the report request is
            // refused.
            AppConfig.getPrefs().edit().putString("pguru_api_key", "old-key").commit();
            server.backend.purchaseBearer("current-key");
            anonymousUser();
            deliveryIdle(app);

            BillingManager.getInstance(app).onPurchasesUpdated(ok(), List.of(vipPurchase("token-refused")));
            waitFor(100, () -> server.requests().contains("POST functions.example /gcf_report_purchase"));
            // After the refused POST the unique work goes back to ENQUEUED rather than ending.
            waitFor(100, () -> deliveryState(app) == WorkInfo.State.ENQUEUED);
            assertTrue(server.backend.purchases.isEmpty());
            // The report is still held with its token and is not marked as rejected, so a later
            // delivery can send it again.
            String held = PurchaseReportScheduler.getInstance(app).getStore().load().toString();
            assertTrue(held.contains("token-refused"));
            assertFalse(held.contains("rejected"));
        }
    }

    private static WorkInfo.State deliveryState(Application app) {
        try {
            // Reads the state of the first WorkInfo for the unique delivery work. It returns null
            // when there is no such work, and also when the lookup throws, so callers treat both
            // cases alike.
            List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork("purchase-report-delivery").get();
            return infos.isEmpty() ? null : infos.get(0).getState();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lets the delivery that the account change scheduled finish first: a purchase saved while it runs would wait for the
     * next delivery (KEEP leaves running work in place).
     */
    private static void deliveryIdle(Application app) throws InterruptedException {
        // The latch is counted down by a task on the scheduler's own executor, and await has no
        // time limit.
        CountDownLatch bound = new CountDownLatch(1);
        PurchaseReportScheduler.getInstance(app).executor.execute(bound::countDown);
        bound.await();
        // A null state counts as idle, because it means no delivery work exists.
        waitFor(100, () -> deliveryState(app) == null || deliveryState(app).isFinished());
    }

    private static String signInWithApple() {
        // The sign-in always starts from an anonymous user, and the Apple button must produce a
        // non-anonymous user whose first provider is "apple.com".
        anonymousUser();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.apple_sign_in_button).performClick();
        ShadowLooper.idleMainLooper();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertFalse(user.isAnonymous());
        assertEquals("apple.com", user.getProviderData().get(0).getProviderId());
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.signed_in).getVisibility());
        return user.getUid();
    }

    private static FirebaseUser anonymousUser() {
        // The idle lets any auth change still pending on the main looper finish first. An existing
        // anonymous user is kept, so its uid stays the same across calls.
        ShadowLooper.idleMainLooper();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null || !user.isAnonymous()) {
            FirebaseAuth.getInstance().signOut();
            FirebaseAuth.getInstance().signInAnonymously();
            ShadowLooper.idleMainLooper();
            user = FirebaseAuth.getInstance().getCurrentUser();
        }
        assertTrue(user.isAnonymous());
        return user;
    }

    private static Podcast podcast(String key, String title) {
        // Builds a bare Podcast with the given key and title and a feed URL ending in the key plus
        // ".xml", without loading anything from the server.
        Podcast podcast = new Podcast();
        podcast.setKey(key);
        podcast.setTitle(title);
        podcast.setFeedUrl("https://feeds.example/" + key + ".xml");
        return podcast;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static BillingResult ok() {
        // An OK result is used with every purchases update sent by these tests.
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    private static Purchase vipPurchase(String token) throws Exception {
        // The purchase JSON names the VIP subscription product, with state 0 and acknowledged
        // true. The given token is both the purchaseToken and the end of the orderId, so each
        // test's purchase can be told apart on the backend.
        return new Purchase("{\"orderId\":\"GPA.0000-" + token + "\",\"packageName\":\"com.dranerex.podcastguru\","
                + "\"productId\":\"" + BillingManager.VIP_SUBSCRIPTION_ID + "\",\"purchaseTime\":1765000000000,"
                + "\"purchaseState\":0,\"purchaseToken\":\"" + token + "\",\"acknowledged\":true}", "signature");
    }

}
