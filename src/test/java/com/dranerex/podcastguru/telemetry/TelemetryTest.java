/*
 * Covers two delivery paths against a StubServer. One is usage telemetry: PodcastTelemetry records
 * events into a TelemetryDatabase, and they are posted by TelemetrySender or by the worker. The
 * other is the debug log, which DebugLogger uploads when a feedback report is submitted. A
 * WorkManager is bound to the application before each test, and settings refreshing is switched
 * off after each. Tests set endpoints and keys through AppConfig prefs, then wait on what the stub
 * backend has recorded.
 */
package com.dranerex.podcastguru.telemetry;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;

import com.dranerex.podcastguru.AppTestRunner;
import com.dranerex.podcastguru.AppTests;
import com.dranerex.podcastguru.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ai.belmetor.bug.view.reporting.ReportSubmitter;
import stubs.server.StubServer;
import unnamed.AppComponents;
import unnamed.AppConfig;
import unnamed.BelmetorHelper;
import unnamed.DebugLogger;
import unnamed.PodcastTelemetry;
import unnamed.Prefs;
import unnamed.ShareHelper;
import unnamed.TelemetryDatabase;
import unnamed.TelemetrySender;

/** Usage telemetry (share links, chooser callback, delivery worker) and the remote debug log upload. */
@RunWith(AppTestRunner.class)
public class TelemetryTest {

    /** The flows below enqueue their own work. */
    @Before
    public void workManagerForThisApplication() throws Exception {
        AppTests.workManagerFor(RuntimeEnvironment.getApplication());
    }

    @After
    public void debugModeOff() {
        AppComponents.getInstance().getSettings(RuntimeEnvironment.getApplication()).setRefreshing(false);
    }

    @Test
    public void sharedLinkCarriesTokenAndChosenTargetIsDeliveredByTheTelemetryWorker() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            // Points telemetry at the stub host; the URL, API key and obf key are all read from
            // AppConfig prefs.
            configureTelemetry("https://functions.example/telemetry");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            PodcastTelemetry.ShareLink[] shared = new PodcastTelemetry.ShareLink[1];
            // createLink answers asynchronously. Its callback stores the link and starts the share
            // with the link's tokens, so the chooser intent exists once shared[0] is set.
            ShareHelper.createLink("https://share.example/podcast/101", "101", null, "podcast", link -> {
                shared[0] = link;
                ShareHelper.startShare(main, link.url, ShareHelper.tokens(link));
            });
            waitFor(500, () -> shared[0] != null);
            // The share token is added to the URL as its s query parameter, for example a URL
            // ending in "?s=" followed by the token.
            assertTrue(shared[0].url.endsWith("?s=" + shared[0].token));

            Intent chooser = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // Firing the chooser's result IntentSender with EXTRA_CHOSEN_COMPONENT imitates the
            // system reporting which app the user picked.
            IntentSender callback = chooser.getParcelableExtra("android.intent.extra.CHOOSER_RESULT_INTENT_SENDER", IntentSender.class);
            callback.sendIntent(main, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                    new ComponentName("org.mail.example", "org.mail.example.Compose")), null, null);

            // The share_target event arrives through the worker, not synchronously. The delivered
            // batch must hold the link token and the component flattened as "package/class".
            waitFor(500, () -> server.backend.telemetry.stream().anyMatch(body -> body.contains("share_target")));
            String delivered = String.join("\n", server.backend.telemetry);
            assertTrue(delivered.contains(shared[0].token));
            assertTrue(delivered.contains("org.mail.example/org.mail.example.Compose"));
            // The stub logs each request as "METHOD host path".
            assertTrue(server.requests().contains("POST functions.example /telemetry"));
        }
    }

    @Test
    public void rejectedBatchIsQuarantinedWhileAnUnreachableEndpointKeepsEventsForLater() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            PodcastTelemetry telemetry = PodcastTelemetry.getInstance();
            telemetry.recordSearch("query-1");
            // awaitIdle returns the store once the recorded event has been written, so the
            // deliveries below can see query-1.
            TelemetryDatabase store = telemetry.awaitIdle();
            TelemetrySender sender = new TelemetrySender();
            long now = PodcastTelemetry.nowSeconds();

            // Nothing listens on loopback port 1, so this delivery throws IOException. The empty
            // catch accepts that, and the next delivery shows the event was kept.
            try {
                sender.deliverPending(store, "http://127.0.0.1:1/telemetry", "key", "obf", now);
            } catch (java.io.IOException expected) {
            }
            assertEquals(0, sender.deliverPending(store, "https://functions.example/telemetry", "key", "obf", now));
            assertTrue(String.join("\n", server.backend.telemetry).contains("query-1"));

            telemetry.recordSearch("query-2");
            telemetry.awaitIdle();
            // The request count is taken before the two deliveries below.
            int sent = server.requests().size();
            // The stub rejects the moved path. Across both calls only one request reaches the stub
            // (sent + 1), the rejected one, so the second delivery has nothing left to send and
            // query-2 never arrives.
            assertEquals(0, sender.deliverPending(store, "https://functions.example/gcf_telemetry_moved", "key", "obf", now));
            assertEquals(0, sender.deliverPending(store, "https://functions.example/telemetry", "key", "obf", now));
            assertEquals(sent + 1, server.requests().size());
            assertFalse(String.join("\n", server.backend.telemetry).contains("query-2"));
        }
    }

    @Test
    public void submittedFeedbackReportUploadsTheDebugLogToTheRemoteLogger() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Application app = RuntimeEnvironment.getApplication();
            // The stored log key matches the one the stub accepts, so this upload succeeds.
            AppConfig.getPrefs().edit().putString("pg_gcf_api_key", "log-key").commit();
            server.backend.apiKey("log-key");
            ShadowLooper.idleMainLooper();
            // Five error entries; the last one, "playback stalled 4", is the marker polled for in
            // the uploaded logs.
            for (int i = 0; i < 5; i++) {
                DebugLogger.e("TelemetryTest", "playback stalled " + i);
            }
            ShadowLooper.idleMainLooper();

            // The SDK is shown first; submitting a report through it is what starts the debug-log
            // upload.
            BelmetorHelper.showBelmetor(app);
            ReportSubmitter.submit(app, "bug", "Playback stops", "listener@mail.example", null);
            waitFor(500, () -> server.backend.logs.stream().anyMatch(entry -> entry.contains("playback stalled 4")));
            // The log key travels as the api_key query parameter.
            assertTrue(server.requests().stream().anyMatch(request -> request.startsWith("POST api.sdk-logs.example /logs?api_key=log-key")));
            // Only a successful upload sets last_sent_log_time above zero.
            waitFor(500, () -> Prefs.getLong(app, "last_sent_log_time") > 0);

            // Exercises the overload with a throwable and the device-info report; nothing is
            // asserted, so these calls only have to run without throwing.
            DebugLogger.e("TelemetryTest", "recorded to Crashlytics too", new IllegalStateException("decoder"));
            DebugLogger.reportDeviceInfo(app);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void refusedLogUploadKeepsTheLastSentTime() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Application app = RuntimeEnvironment.getApplication();
            // The stored key differs from the one the stub accepts, so the upload is refused.
            AppConfig.getPrefs().edit().putString("pg_gcf_api_key", "stale-key").commit();
            server.backend.apiKey("current-key");
            for (int i = 0; i < 5; i++) {
                DebugLogger.e("TelemetryTest", "refused entry " + i);
            }
            ShadowLooper.idleMainLooper();
            // Read before the upload, so the test can show a refused upload leaves it unchanged.
            long lastSent = Prefs.getLong(app, "last_sent_log_time");

            BelmetorHelper.showBelmetor(app);
            ReportSubmitter.submit(app, "bug", "Playback stops", "listener@mail.example", null);
            // Waits first for the request, then for uploadInProgress to clear, so the checks below
            // run after the refusal has been handled.
            waitFor(500, () -> server.requests().stream().anyMatch(request -> request.startsWith("POST api.sdk-logs.example /logs")));
            waitFor(500, () -> !DebugLogger.uploadInProgress);
            assertTrue(server.backend.logs.isEmpty());
            assertEquals(lastSent, Prefs.getLong(app, "last_sent_log_time"));
        }
    }

    /**
     * Writes URL and both keys in a single commit, so all of them are present before any telemetry
     * flow starts.
     */
    private static void configureTelemetry(String url) {
        AppConfig.getPrefs().edit().putString("telemetry_url", url).putString("telemetry_android_api_key", "telemetry-key")
                .putString("telemetry_android_obf_key", "obf-data").commit();
    }

}
