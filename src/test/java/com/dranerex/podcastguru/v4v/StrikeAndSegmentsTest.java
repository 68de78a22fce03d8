/*
 * End-to-end value-for-value tests against the stub server's catalog, payments and PodcastIndex
 * routes. They cover connecting a Strike wallet through the sign-in screens, boosting through
 * Strike or Alby, and podcast settings fetching value data missing from a feed. They also cover
 * Now Playing opening an episode's time splits, plus empty screens and a too-small boost. setUp
 * stores the app fee recipients and the metadata client credentials in app_config and registers
 * the same credentials with the stub. The boost and connectStrike helpers open BoostActivity with
 * an amount, or sign a wallet in by code without the browser round trip.
 */
package com.dranerex.podcastguru.v4v;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static com.dranerex.podcastguru.social.PodchaserTest.followRedirect;
import static com.dranerex.podcastguru.social.PodchaserTest.mainFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.kitchensink.syndication.ValueTimeSplit;
import com.dranerex.podcastguru.AppTestRunner;
import com.dranerex.podcastguru.AppTests;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.NowPlayingActivity;
import com.dranerex.podcastguru.activity.settings.PodcastSettingsActivity;
import com.dranerex.podcastguru.activity.v4v.BoostActivity;
import com.dranerex.podcastguru.activity.v4v.StrikeSignInActivity;
import com.dranerex.podcastguru.activity.v4v.V4VPaymentDetailsActivity;
import com.dranerex.podcastguru.activity.v4v.V4VPaymentLogActivity;
import com.dranerex.podcastguru.activity.v4v.V4VSegmentsActivity;
import com.dranerex.podcastguru.activity.v4v.V4VSignInActivity;
import com.dranerex.podcastguru.listen.SessionBridge;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;
import com.dranerex.podcastguru.repository.tpi.PodcastIndexRepository;

import java.util.concurrent.TimeUnit;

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
import unnamed.AlbyAuthService;
import unnamed.AlbyRepository;
import unnamed.AudioRepository;
import unnamed.LnWallet;
import unnamed.PodcastData;
import unnamed.PodcastHelper;
import unnamed.V4vPaymentLogSummary;
import unnamed.V4vSplitStatus;

/** Value for value: Strike wallet, bolt11 invoices, PodcastIndex value data and value time splits. */
@RunWith(AppTestRunner.class)
public class StrikeAndSegmentsTest extends AppTests.WithServer {
    /**
     * Each key is a 02 or 03 prefix plus 32 repeated byte pairs, 66 hex characters in all.
     * SHOW_NODE and GUEST_NODE serve as node recipients, and APP_FEE_NODE receives the app fee on
     * the Alby path.
     */
    private static final String SHOW_NODE = "02" + "ab".repeat(32);
    private static final String GUEST_NODE = "03" + "12".repeat(32);
    private static final String APP_FEE_NODE = "02" + "ef".repeat(32);

    @Before
    public void setUp() throws Exception {
        // The app fee goes to the lightning address here on the Strike path (received under "pg")
        // and to APP_FEE_NODE on the Alby path.
        app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putString("v4v_app_node_address", APP_FEE_NODE)
                .putString("v4v_app_ln_address", "pg@wallet.example")
                .putString("metadata_srv_client_id", "pg-metadata").putString("metadata_srv_client_secret", "metadata-secret").commit();
        // Registers the same client id and secret with the stub's payments backend that app_config
        // holds.
        server.payments.boostClient("pg-metadata", "metadata-secret");
    }

    /** Opens the boost screen, waits for the wallet balance and sends the amount. */
    private Activity boost(Podcast podcast, String amount) throws InterruptedException {
        Activity boost = Robolectric.buildActivity(BoostActivity.class, BoostActivity.createIntent(app, podcast, null, null, null, false)).setup().get();
        // The balance text fills in once the wallet has loaded, so the amount is sent from a known
        // wallet state.
        waitFor(() -> ((TextView) boost.findViewById(R.id.balance)).getText().length() > 0);
        ((EditText) boost.findViewById(R.id.amount_edit_text)).setText(amount);
        // Advances the looper one second, so work triggered by the new amount runs before the send
        // button is clicked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        boost.findViewById(R.id.bottom_button).performClick();
        return boost;
    }

    private void connectStrike(String account) throws InterruptedException {
        boolean[] done = new boolean[1];
        // Exchanges a stub-issued code directly. Errors are ignored, so a failed exchange shows up
        // only as waitFor running out.
        AlbyAuthService.getInstance(app).authenticate(server.payments.oauthCode(account), "verifier", result -> done[0] = true, error -> { });
        waitFor(() -> done[0]);
    }

    @Test
    public void connectsAStrikeWalletThroughTheBrowserRedirect() throws Exception {
        server.payments.wallet("listener", 5000);
        ActivityController<V4VSignInActivity> chooser = Robolectric.buildActivity(V4VSignInActivity.class).setup();
        chooser.get().findViewById(R.id.strike_layout).performClick();
        // Strike sign-in is started for result, so the chooser receives its outcome.
        Intent strikeIntent = shadowOf(chooser.get()).getNextStartedActivityForResult().intent;
        assertEquals(StrikeSignInActivity.class.getName(), strikeIntent.getComponent().getClassName());

        ActivityController<StrikeSignInActivity> strike = Robolectric.buildActivity(StrikeSignInActivity.class, strikeIntent).setup();
        strike.get().findViewById(R.id.agree_btn).performClick();
        Intent browser = shadowOf(strike.get()).getNextStartedActivity();
        // followRedirect turns the browser URL into the app redirect carrying the code; newIntent
        // imitates the browser returning to the activity.
        strike.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(followRedirect(browser.getData().toString()))));
        waitFor(() -> strike.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(strike.get()).getResultCode());
        assertTrue(LnWallet.getInstance(app).isConnected());
        // The stored strike_token must equal the refresh token the stub holds for the listener's
        // wallet.
        assertEquals(server.payments.wallet("listener", 0).refreshToken,
                app.getSharedPreferences("strike_auth", Context.MODE_PRIVATE).getString("strike_token", null));
    }

    @Test
    public void strikeSignInEndsCancelledForARedirectWithoutCodeOrARefusedCode() throws Exception {
        // Two failing redirects: one with an error and no code, and one whose code the stub
        // refuses. Each must end RESULT_CANCELED, with the redirect as the failure message, and
        // neither may leave a wallet connected.
        for (String redirect : new String[]{"exampleapp://app.example/strike-signed-in?error=access_denied",
                "exampleapp://app.example/strike-signed-in?code=stale"}) {
            ActivityController<StrikeSignInActivity> strike = Robolectric.buildActivity(StrikeSignInActivity.class).setup();
            strike.get().findViewById(R.id.agree_btn).performClick();
            strike.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
            waitFor(() -> strike.get().isFinishing());
            assertEquals(redirect, Activity.RESULT_CANCELED, shadowOf(strike.get()).getResultCode());
        }
        assertFalse(LnWallet.getInstance(app).isConnected());
    }

    @Test
    public void strikeBoostPaysLightningAddressesThroughPaymentQuotesAndLeavesNodesUnpaid() throws Exception {
        Catalog.Podcast show = server.catalog.addPodcast("Night Sky", "Vera Lune")
                .addValueRecipient("Vera", "vera@getalby.com", 90).addValueRecipient("Cohost", SHOW_NODE, 10);
        show.addEpisode("Comets", 60);
        server.payments.wallet("listener", 5000);
        connectStrike("listener");

        Activity boost = boost(AppTests.load(app, show).podcast, "100");
        // Worked numbers for a 100-sat boost: the address share of 90 becomes 89 to the address
        // recipient plus 1 app fee under "pg". The node's 10 is not paid, so 90 arrives in total
        // and the wallet drops from 5000 to 4910.
        waitFor(() -> boost.isFinishing() && server.payments.received.values().stream().mapToLong(Long::longValue).sum() == 90);
        assertEquals(89L, (long) server.payments.received.get("vera"));
        assertEquals(1L, (long) server.payments.received.get("pg"));
        assertNull(server.payments.received.get(SHOW_NODE));
        assertEquals(4910, server.payments.wallet("listener", 0).balanceSats);

        // The log and its three split entries are written asynchronously, so both counts are
        // polled.
        waitFor(() -> PodcastDbUtil.loadRecentV4vLogs(app, 10).size() == 1
                && PodcastDbUtil.loadV4vSplitLogEntries(app, PodcastDbUtil.loadRecentV4vLogs(app, 10).get(0).getLog().getId()).size() == 3);
        V4vPaymentLogSummary logged = PodcastDbUtil.loadRecentV4vLogs(app, 10).get(0);
        // PARTIAL_SUCCESS because the node split failed while the address splits were paid.
        assertEquals(V4vSplitStatus.PARTIAL_SUCCESS, logged.getStatus());
        Activity details = Robolectric.buildActivity(V4VPaymentDetailsActivity.class, V4VPaymentDetailsActivity.createIntent(app, logged)).setup().get();
        ViewGroup splits = details.findViewById(R.id.splits_layout);
        waitFor(() -> splits.getChildCount() == 3);
        // Row 1 belongs to the node recipient, whose error text must end with "not supported".
        View cohost = splits.getChildAt(1);
        assertEquals("Cohost", ((TextView) cohost.findViewById(R.id.receiver_name)).getText().toString());
        assertTrue(((TextView) cohost.findViewById(R.id.error_message)).getText().toString().endsWith("not supported"));
    }

    @Test
    public void albyBoostPaysTheBolt11InvoiceOfALightningAddressAndRecordsIt() throws Exception {
        Catalog.Podcast show = server.catalog.addPodcast("Night Sky", "Vera Lune").addValueRecipient("Vera", "vera@wallet.example", 100);
        show.addEpisode("Comets", 60);
        server.payments.wallet("listener", 5000);
        boolean[] signedIn = new boolean[1];
        // Alby sign-in uses exchangeAuthCode, not the Strike authenticate call.
        AlbyRepository.getInstance(app).exchangeAuthCode(server.payments.oauthCode("listener"), "verifier", result -> signedIn[0] = true, error -> { });
        waitFor(() -> signedIn[0]);

        boost(AppTests.load(app, show).podcast, "100");
        // 100 sats: 99 paid to the address recipient through a bolt11 invoice and 1 to
        // APP_FEE_NODE. The wallet logs "invoice 99 vera", and boost metadata naming the address
        // is sent afterwards.
        waitFor(() -> server.payments.received.values().stream().mapToLong(Long::longValue).sum() == 100);
        assertEquals(99L, (long) server.payments.received.get("vera"));
        assertEquals(1L, (long) server.payments.received.get(APP_FEE_NODE));
        assertTrue(server.payments.wallet("listener", 0).payments.contains("invoice 99 vera"));
        waitFor(() -> server.payments.boosts.stream().anyMatch(b -> "vera@wallet.example".equals(b.get("recipient_id"))));
    }

    @Test
    public void podcastSettingsFetchTheValueMissingFromTheFeedFromPodcastIndexAndAskOnceForAFeedWithoutValue() throws Exception {
        Catalog.Podcast show = server.catalog.addPodcast("Night Sky", "Vera Lune").addValueRecipient("Vera", SHOW_NODE, 100);
        // With value left out of the feed, the loaded podcast has no first value until settings
        // look it up.
        show.valueInFeed = false;
        show.addEpisode("Comets", 60);
        Podcast podcast = AppTests.load(app, show).podcast;
        assertNull(podcast.getFirstValue());
        Activity settings = Robolectric.buildActivity(PodcastSettingsActivity.class, PodcastSettingsActivity.createIntent(app, podcast)).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) mainFragment(settings);
        // The value preference turns visible once PodcastIndex has supplied the value, which is
        // then stored with source PODCAST_INDEX.
        waitFor(() -> fragment.findPreference("key_v4v_params").isVisible());
        PodcastValue value = PodcastDbUtil.getPodcastByFeedUrl(app, show.feedUrl(), false).getFirstValue();
        assertEquals(PodcastValue.InfoSourceType.PODCAST_INDEX, value.getInfoSourceType());
        assertEquals(SHOW_NODE, value.getRecipients().get(0).getAddress());

        Catalog.Podcast plain = server.catalog.addPodcast("Plain", "Nobody");
        plain.addEpisode("One", 60);
        Podcast plainPodcast = AppTests.load(app, plain).podcast;
        Activity plainSettings = Robolectric.buildActivity(PodcastSettingsActivity.class, PodcastSettingsActivity.createIntent(app, plainPodcast)).setup().get();
        // For a feed with no value anywhere, settings still look it up once by feed URL.
        waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("/value/byfeedurl") && r.contains(plain.id + ".xml")));
        // This second resolve returns null without a new request: the count check below still
        // finds exactly one byfeedurl call.
        assertNull(PodcastIndexRepository.getInstance(app).resolvePodcastValue(plainPodcast));
        assertFalse(((PreferenceFragmentCompat) mainFragment(plainSettings)).findPreference("key_v4v_params").isVisible());
        assertEquals(1, server.requests().stream().filter(r -> r.contains("/value/byfeedurl") && r.contains(plain.id + ".xml")).count());
    }

    @Test
    @Config(shadows = {SessionBridge.Session.class, SessionBridge.Controller.class, SessionBridge.Transport.class, SessionBridge.Player.class})
    public void nowPlayingMenuOpensTheEpisodeTimeSplitsAndASplitOpensItsBoost() throws Exception {
        // Every media source reports 600,000 ms (600 s), matching the episode length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // ExoPlayer is turned off, so playback goes through the shadowed MediaPlayer.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_enable_exoplayer_key), false).commit();
        Catalog.Podcast show = server.catalog.addPodcast("Night Sky", "Vera Lune").addValueRecipient("Vera", SHOW_NODE, 100);
        // The split starts at 60 s, lasts 120 s and takes 90%. Shown as "01:00 - 03:00 (90%)"
        // because 60 + 120 = 180 s, and it carries startTimeMillis 60,000.
        show.addEpisode("Comets", 600).addTimeSplit(60, 120, 90, "Guest", GUEST_NODE);
        PodcastData data = AppTests.subscribe(app, show);
        Episode episode = (Episode) data.episodes.get(0);
        PodcastHelper.startAudioPlayback(app, episode, false, false, true);
        AppTests.runStartedAudioService(app);
        waitFor(() -> AudioRepository.getInstance(app).isPlaying() && episode.getId().equals(AudioRepository.getInstance(app).getMediaId()));

        NowPlayingActivity nowPlaying = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
        waitFor(() -> shadowOf(nowPlaying).getOptionsMenu().findItem(R.id.menu_v4v_segments).isVisible());
        shadowOf(nowPlaying).clickMenuItem(R.id.menu_v4v_segments);
        Intent segmentsIntent = shadowOf(nowPlaying).getNextStartedActivity();
        assertEquals(V4VSegmentsActivity.class.getName(), segmentsIntent.getComponent().getClassName());

        Activity segments = Robolectric.buildActivity(V4VSegmentsActivity.class, segmentsIntent).setup().get();
        RecyclerView rows = segments.findViewById(R.id.recycler_view);
        // Measuring and laying out the list creates the view holders that
        // findViewHolderForAdapterPosition needs.
        rows.measure(1000, 2000);
        rows.layout(0, 0, 1000, 2000);
        assertEquals(1, rows.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(0);
        assertEquals("01:00 - 03:00 (90%)", ((TextView) row.itemView.findViewById(R.id.segment_time)).getText().toString());
        // With no wallet connected, the boost button first asks for sign-in. Once a wallet is
        // connected and RESULT_OK is delivered, segments opens BoostActivity with the chosen
        // split.
        row.itemView.findViewById(R.id.segment_boost).performClick();
        Intent signIn = shadowOf(segments).getNextStartedActivityForResult().intent;
        assertEquals(V4VSignInActivity.class.getName(), signIn.getComponent().getClassName());
        server.payments.wallet("listener", 5000);
        connectStrike("listener");
        shadowOf(segments).receiveResult(signIn, Activity.RESULT_OK, null);
        Intent boost = shadowOf(segments).getNextStartedActivityForResult().intent;
        assertEquals(BoostActivity.class.getName(), boost.getComponent().getClassName());
        assertEquals(60000L, ((ValueTimeSplit) boost.getParcelableExtra("KEY_VALUE_TIME_SPLIT")).getStartTimeMillis());
    }

    @Test
    public void segmentsOfAnEpisodeWithoutTimeSplitsAndAnEmptyPaymentLogShowNothing() throws Exception {
        Catalog.Podcast show = server.catalog.addPodcast("Night Sky", "Vera Lune").addValueRecipient("Vera", SHOW_NODE, 100);
        show.addEpisode("Comets", 60);
        PodcastData data = AppTests.load(app, show);
        Activity segments = Robolectric.buildActivity(V4VSegmentsActivity.class,
                V4VSegmentsActivity.createIntent(app, data.podcast, (Episode) data.episodes.get(0))).setup().get();
        // An episode without time splits gives an empty list, and with no payments logged the log
        // screen shows its empty state.
        assertEquals(0, ((RecyclerView) segments.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        Activity log = Robolectric.buildActivity(V4VPaymentLogActivity.class).setup().get();
        waitFor(() -> log.findViewById(R.id.empty_state_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void boostBelowTheMinimumIsRefusedAsAnInvalidValue() throws Exception {
        Catalog.Podcast show = server.catalog.addPodcast("Night Sky", "Vera Lune").addValueRecipient("Vera", SHOW_NODE, 100);
        show.addEpisode("Comets", 60);
        server.payments.wallet("listener", 5000);
        connectStrike("listener");
        // A 2-sat boost is below the minimum: an invalid_value toast appears, the screen stays
        // open and nothing is paid.
        Activity boost = boost(AppTests.load(app, show).podcast, "2");
        assertEquals(app.getString(R.string.invalid_value), ShadowToast.getTextOfLatestToast());
        assertFalse(boost.isFinishing());
        assertTrue(server.payments.received.isEmpty());
    }
}
