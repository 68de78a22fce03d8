/*
 * Drives the app's value-for-value screens under Robolectric against the test server's catalog and
 * payment back end, and checks how many sats each Lightning node receives. setUp stores the
 * app-fee node and a metadata client id and secret in the app_config preferences, and gives the
 * same pair to server.payments. The payment tests register a show whose splits name SHOW_NODE and
 * APP_NODE, fund a "listener" wallet and sign it in through connectAlby. They take the podcast
 * either from podcastFromFeed or from AppTests.subscribe, so BoostActivity works from the value
 * block a listener would get. Payments land asynchronously, so each total is awaited with waitFor
 * before the per-node amounts are asserted.
 */
package com.dranerex.podcastguru.v4v;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static com.dranerex.podcastguru.social.PodchaserTest.followRedirect;
import static com.dranerex.podcastguru.social.PodchaserTest.mainFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dranerex.podcastguru.AppTestRunner;
import com.dranerex.podcastguru.AppTests;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.v4v.AlbySignInActivity;
import com.dranerex.podcastguru.activity.v4v.BoostActivity;
import com.dranerex.podcastguru.activity.v4v.StrikeSignInActivity;
import com.dranerex.podcastguru.activity.v4v.V4VConfigurationActivity;
import com.dranerex.podcastguru.activity.v4v.V4VPaymentDetailsActivity;
import com.dranerex.podcastguru.activity.v4v.V4VPaymentLogActivity;
import com.dranerex.podcastguru.activity.v4v.V4VSignInActivity;
import com.dranerex.podcastguru.fragment.v4v.V4VConfigurationFragment;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.kitchensink.syndication.PodcastFeedParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import com.dranerex.podcastguru.listen.SessionBridge;
import com.dranerex.podcastguru.model.Episode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Catalog;
import unnamed.AlbyRepository;
import unnamed.AppComponents;
import unnamed.AudioRepository;
import unnamed.PodcastData;
import unnamed.PodcastHelper;
import unnamed.ValueStreamer;

/** Value for value: connecting a wallet, boosts, streaming sats, settings and the payment log. */
@RunWith(AppTestRunner.class)
public class ValueForValueTest extends AppTests.WithServer {
    /**
     * Each node id is 66 hex characters: a 02 or 03 prefix, then 32 repeated bytes, the shape of a
     * compressed public key. SHOW_NODE and APP_NODE are split recipients in the feeds;
     * APP_FEE_NODE is only written into app_config by setUp, and a 100-sat boost is asserted to
     * send it 1 sat.
     */
    private static final String SHOW_NODE = "02" + "ab".repeat(32);
    private static final String APP_NODE = "03" + "cd".repeat(32);
    private static final String APP_FEE_NODE = "02" + "ef".repeat(32);

    @Before
    public void setUp() throws Exception {
        // commit writes synchronously, so the fee node and the metadata credentials are in place
        // before any activity reads app_config. The same client id and secret are then given to
        // server.payments, so the app and the payment server hold matching credentials.
        app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putString("v4v_app_node_address", APP_FEE_NODE)
                .putString("metadata_srv_client_id", "pg-metadata").putString("metadata_srv_client_secret", "metadata-secret").commit();
        server.payments.boostClient("pg-metadata", "metadata-secret");
    }

    /** The podcast as the app reads it from its feed, value block included. */
    private Podcast podcastFromFeed(Catalog.Podcast show) throws Exception {
        PodcastFeedParser parser = new PodcastFeedParser(null);
        // The served RSS is fetched over HTTP and parsed, so the splits come from the
        // podcast:value block as the app's own parser reads it. Only getPodcastValues is taken
        // from the parsed feed; the key, title, owner and URL are copied straight from the catalog
        // entry.
        try (InputStream in = new URL(show.feedUrl()).openStream()) {
            parser.parse(in);
        }
        Podcast podcast = new Podcast();
        podcast.setKey(String.valueOf(show.id));
        podcast.setTitle(show.title);
        podcast.setOwner(show.author);
        podcast.setFeedUrl(show.feedUrl());
        podcast.setValueSplits(parser.getFeed().getPodcastValues());
        return podcast;
    }

    /**
     * Signs the wallet in without any screen: the OAuth code that server.payments issues for the
     * account is exchanged with a fixed verifier, and the method blocks until the success callback
     * has run.
     */
    private void connectAlby(String account) throws InterruptedException {
        AlbyRepository alby = AlbyRepository.getInstance(app);
        // A one-element array serves as the flag because a lambda may only capture effectively
        // final locals. The error callback does nothing, so a failed exchange never sets the flag,
        // and the outcome is left to waitFor.
        boolean[] done = new boolean[1];
        alby.exchangeAuthCode(server.payments.oauthCode(account), "verifier", result -> done[0] = true, error -> { });
        waitFor(100, () -> done[0]);
    }

    @Test
    public void connectsAnAlbyWalletThroughTheBrowserRedirect() throws Exception {
        server.payments.wallet("listener", 5000);
        ActivityController<V4VSignInActivity> chooser = Robolectric.buildActivity(V4VSignInActivity.class).setup();
        chooser.get().findViewById(R.id.alby_layout).performClick();
        Intent albyIntent = shadowOf(chooser.get()).getNextStartedActivityForResult().intent;
        assertEquals(AlbySignInActivity.class.getName(), albyIntent.getComponent().getClassName());

        ActivityController<AlbySignInActivity> alby = Robolectric.buildActivity(AlbySignInActivity.class, albyIntent).setup();
        alby.get().findViewById(R.id.agree_btn).performClick();
        // The agree button starts a browser intent. The URL that followRedirect gives for its
        // authorization URI is then passed to the running sign-in activity through newIntent, as a
        // browser returning to the app would do.
        Intent browser = shadowOf(alby.get()).getNextStartedActivity();
        alby.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(followRedirect(browser.getData().toString()))));
        waitFor(100, () -> alby.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(alby.get()).getResultCode());
        assertTrue(AlbyRepository.getInstance(app).isSignedIn());

        // The two activities run under separate controllers, so the OK result set by the Alby
        // screen is handed to the chooser by hand. The chooser must then finish with RESULT_OK as
        // well.
        shadowOf(chooser.get()).receiveResult(albyIntent, Activity.RESULT_OK, null);
        assertTrue(chooser.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser.get()).getResultCode());
    }

    @Test
    public void walletChooserShowsEachWalletAndATapOnItOpensItsSignIn() throws Exception {
        V4VSignInActivity chooser = Robolectric.buildActivity(V4VSignInActivity.class).setup().get();
        View root = chooser.getWindow().getDecorView();
        String[] wallets = {chooser.getString(R.string.alby), chooser.getString(R.string.strike)};
        Class<?>[] signIns = {AlbySignInActivity.class, StrikeSignInActivity.class};
        for (int i = 0; i < wallets.length; i++) {
            ArrayList<View> shown = new ArrayList<>();
            // The test taps with real touch events at the centre of the first view showing each
            // wallet's label, rather than calling performClick. This checks that a touch at that
            // point reaches a clickable view. getLocationInWindow gives coordinates in the decor
            // view's frame, which is where root dispatches the events.
            root.findViewsWithText(shown, wallets[i], View.FIND_VIEWS_WITH_TEXT);
            int[] at = new int[2];
            shown.get(0).getLocationInWindow(at);
            float x = at[0] + shown.get(0).getWidth() / 2f, y = at[1] + shown.get(0).getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            // The up event keeps the same downTime and comes 50 ms later. View runs the click as a
            // posted task on ACTION_UP, so idleMainLooper has to run before the started intent can
            // be read.
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            ShadowLooper.idleMainLooper();
            assertEquals(signIns[i].getName(), shadowOf(chooser).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
    }

    @Test
    public void boostPaysEverySplitByKeysendAndRecordsTheBoost() throws Exception {
        Catalog.Podcast show = server.catalog.addPodcast("Night Sky", "Vera Lune")
                .addValueRecipient("Vera", SHOW_NODE, 90).addValueRecipient("App", APP_NODE, 10);
        server.payments.wallet("listener", 5000);
        connectAlby("listener");
        Podcast podcast = podcastFromFeed(show);

        Activity boost = Robolectric.buildActivity(BoostActivity.class, BoostActivity.createIntent(app, podcast, null, null, null, false)).setup().get();
        // The balance text fills in once the wallet balance has arrived. Waiting for it means the
        // 5000-sat balance is known before the amount is typed and sent.
        waitFor(100, () -> ((android.widget.TextView) boost.findViewById(R.id.balance)).getText().length() > 0);
        ((EditText) boost.findViewById(R.id.amount_edit_text)).setText("100");
        ((EditText) boost.findViewById(R.id.message_edit_text)).setText("Thanks!");
        // Runs one second of simulated main-looper time, so any work posted with a delay after the
        // text changes is done before the click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        boost.findViewById(R.id.bottom_button).performClick();
        // The test waits for the whole 100 sats before checking each node. They arrive as 89 + 10
        // + 1 = 100: the app fee node gets 1 sat and the show's 90 % share comes out 1 lower. The
        // wallet drops by exactly the 100 that was typed.
        waitFor(100, () -> server.payments.received.values().stream().mapToLong(Long::longValue).sum() == 100);
        assertEquals(89L, (long) server.payments.received.get(SHOW_NODE));
        assertEquals(10L, (long) server.payments.received.get(APP_NODE));
        assertEquals(1L, (long) server.payments.received.get(APP_FEE_NODE));
        assertEquals(4900, server.payments.wallet("listener", 0).balanceSats);
        assertEquals("Thanks!", server.payments.boostMetadata.get(0).get("message"));
        // Three boost records are awaited, as many as the nodes paid, and only then is the
        // activity expected to be finishing.
        waitFor(100, () -> server.payments.boosts.size() == 3);
        assertTrue(boost.isFinishing());

        Activity log = Robolectric.buildActivity(V4VPaymentLogActivity.class).setup().get();
        RecyclerView entries = log.findViewById(R.id.recycler_view);
        waitFor(100, () -> entries.getAdapter() != null);
        // The log is expected to show the boost as a single entry, even though three keysends made
        // it up.
        assertEquals(1, entries.getAdapter().getItemCount());
        // Until it has been measured and laid out, the RecyclerView has bound no view holders, and
        // findViewHolderForAdapterPosition would return null.
        entries.measure(1000, 2000);
        entries.layout(0, 0, 1000, 2000);
        entries.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(log).getNextStartedActivity();
        V4VPaymentDetailsActivity detailsActivity = Robolectric.buildActivity(V4VPaymentDetailsActivity.class, details).setup().get();
        assertEquals(app.getString(R.string.boost_payment), detailsActivity.getActionBarTitle());
    }

    @Test
    public void settingsKeepOnlyAPlausibleDefaultBoostAndOpenTheLog() throws Exception {
        Activity settings = Robolectric.buildActivity(V4VConfigurationActivity.class).setup().get();
        V4VConfigurationFragment fragment = (V4VConfigurationFragment) mainFragment(settings);
        // callChangeListener only asks the fragment's listener for a verdict; it does not store
        // the value. "4" and the non-number "lots" are refused, and "2500" is accepted and becomes
        // the summary. Only the latest toast is checked, so the invalid_value text is proven for
        // "lots" alone.
        assertFalse(fragment.boostAmountPreference.callChangeListener("4"));
        assertFalse(fragment.boostAmountPreference.callChangeListener("lots"));
        assertEquals(app.getString(R.string.invalid_value), ShadowToast.getTextOfLatestToast());
        assertTrue(fragment.boostAmountPreference.callChangeListener("2500"));
        assertEquals(String.format(app.getString(R.string.sats_amount), 2500), fragment.boostAmountPreference.getSummary().toString());
        fragment.findPreference("pref_v4v_recent_payments").performClick();
        assertEquals(V4VPaymentLogActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void boostWithMoreThanTheBalanceSendsNothing() throws Exception {
        Catalog.Podcast show = server.catalog.addPodcast("Night Sky", "Vera Lune").addValueRecipient("Vera", SHOW_NODE, 100);
        // A 3-sat wallet is set against a 100-sat boost. The boost must be refused at once with
        // the insufficient_funds toast, the screen must stay open, and no node may receive
        // anything.
        server.payments.wallet("listener", 3);
        connectAlby("listener");
        Activity boost = Robolectric.buildActivity(BoostActivity.class,
                BoostActivity.createIntent(app, podcastFromFeed(show), null, null, null, false)).setup().get();
        waitFor(100, () -> ((android.widget.TextView) boost.findViewById(R.id.balance)).getText().length() > 0);
        ((EditText) boost.findViewById(R.id.amount_edit_text)).setText("100");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        boost.findViewById(R.id.bottom_button).performClick();
        assertEquals(app.getString(R.string.insufficient_funds), ShadowToast.getTextOfLatestToast());
        assertFalse(boost.isFinishing());
        assertTrue(server.payments.received.isEmpty());
    }

    @Test
    @Config(shadows = {SessionBridge.Session.class, SessionBridge.Controller.class, SessionBridge.Transport.class, SessionBridge.Player.class})
    public void streamModeStreamsSatsForThePlayingEpisodeAtTheChosenRate() throws Exception {
        // Every media source reports a length of 600000 ms, the 600 s of the Comets episode, with
        // no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // MediaPlayer keeps Robolectric's simulated time, so the episode plays on while the sats are counted.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_enable_exoplayer_key), false).commit();
        Catalog.Podcast show = server.catalog.addPodcast("Night Sky", "Vera Lune").addValueRecipient("Vera", SHOW_NODE, 90).addValueRecipient("App", APP_NODE, 10);
        show.addEpisode("Comets", 600);
        server.payments.wallet("listener", 5000);
        connectAlby("listener");
        PodcastData data = AppTests.subscribe(app, show);
        Episode episode = (Episode) data.episodes.get(0);

        ValueStreamer streamer = ValueStreamer.getInstance(app);
        streamer.startStreaming(data.podcast, episode);
        // Nothing is playing yet, so arming the streamer for the episode must leave isStreaming
        // false.
        assertFalse("nothing plays yet", streamer.isStreaming());

        PodcastHelper.startAudioPlayback(app, episode, false, false, true);
        AppTests.runStartedAudioService(app);
        AudioRepository player = AudioRepository.getInstance(app);
        // Waits until the player reports this episode's id as the playing media, so the stream
        // started below belongs to the episode that is actually playing.
        waitFor(100, () -> player.isPlaying() && episode.getId().equals(player.getMediaId()));

        // Built with its last flag true, BoostActivity serves as the stream control in this test.
        // Sending 20 starts streaming at a rate of 20 and turns on auto-streaming for the podcast
        // key; the button of a second instance later stops it.
        Activity boost = Robolectric.buildActivity(BoostActivity.class,
                BoostActivity.createIntent(app, data.podcast, episode, null, null, true)).setup().get();
        ((EditText) boost.findViewById(R.id.amount_edit_text)).setText("20");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        boost.findViewById(R.id.bottom_button).performClick();
        assertTrue(streamer.isStreaming());
        assertEquals(20, streamer.getStreamRate());
        assertTrue(AppComponents.getInstance().getFeedCacheStore(app).isAutoStreamingEnabled(data.podcast.getKey()));

        // After 60 s the 20 sats counted are held back while the episode plays; Stop at 75 s adds 5 and pays all 25 by the splits.
        ShadowLooper.idleMainLooper(75, TimeUnit.SECONDS);
        // A fresh instance with the same intent is clicked to stop the stream. The 25 sats are
        // split 90/10 and arrive as 22 + 3; these already sum to 25, so APP_FEE_NODE gets nothing.
        // Two boost records follow, one per node paid.
        Robolectric.buildActivity(BoostActivity.class, BoostActivity.createIntent(app, data.podcast, episode, null, null, true))
                .setup().get().findViewById(R.id.bottom_button).performClick();
        waitFor(100, () -> server.payments.received.values().stream().mapToLong(Long::longValue).sum() == 25);
        assertEquals(22L, (long) server.payments.received.get(SHOW_NODE));
        assertEquals(3L, (long) server.payments.received.get(APP_NODE));
        waitFor(100, () -> server.payments.boosts.size() == 2);
        assertFalse(streamer.isStreaming());
    }
}
