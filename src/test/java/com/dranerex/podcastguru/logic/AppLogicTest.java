/*
 * Covers three pieces of app logic. AppConfig builds the GraphQL endpoint from a host override
 * stored in shared preferences. ITunesClient searches the StubServer catalog and maps the hits to
 * Podcast objects. NewsRepository loads inbox messages from the server's backend using an API key
 * read from preferences. Tests that depend on AppConfig call initConfig first, which sets up
 * Firebase once and points AppConfig at the test application.
 */
package com.dranerex.podcastguru.logic;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.dranerex.podcastguru.model.InboxMessage;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.NewsRepository;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.Catalog;
import stubs.server.StubServer;
import unnamed.AppConfig;
import unnamed.DbResult;
import unnamed.ITunesClient;

/** App logic: endpoints follow the host setting; iTunes-style search; the news inbox. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLogicTest {

    @Test
    public void hostOverrideReroutesEndpoints() {
        // initConfig must run before the preference is written and read, so AppConfig reads
        // through this same application.
        Application app = initConfig();
        app.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(AppConfig.KEY_HOST_OVERRIDE, "http://127.0.0.1:8089").commit();

        assertEquals("http://127.0.0.1:8089/graphql", AppConfig.getPodchaserGraphqlEndpoint());
    }

    @Test
    public void iTunesSearchFindsPodcastOnStandInServer() throws Exception {
        // routeAllHostsHere sends the client's requests to this server. It is closed in finally so
        // a failed assertion does not leave it running for later tests.
        StubServer server = StubServer.start().routeAllHostsHere();
        try {
            Catalog.Podcast podcast = server.catalog.addPodcast("Stand-in Science Hour", "Test Author");
            Application app = RuntimeEnvironment.getApplication();

            DbResult result = ITunesClient.getInstance(app).searchSync("science hour", true);

            assertTrue(result.isSuccess());
            List<Podcast> found = (List<Podcast>) result.getData();
            assertEquals(1, found.size());
            // The search result's key is the catalog podcast's numeric id as a string, and its
            // feed URL matches the catalog's.
            assertEquals(String.valueOf(podcast.id), found.get(0).getKey());
            assertEquals(podcast.feedUrl(), found.get(0).getFeedUrl());
        } finally {
            server.close();
        }
    }

    @Test
    public void newsInboxLoadsMessagesFromStandInBackend() throws Exception {
        StubServer server = StubServer.start().routeAllHostsHere();
        try {
            // The backend is given this key, and the same value is stored under pg_gcf_api_key so
            // the repository sends a matching one.
            server.backend.apiKey("news-key");
            // The message is tagged with the device's default language, which is the locale the
            // app runs in during the test.
            server.backend.addNews("Welcome", "The inbox works", Locale.getDefault().getLanguage());
            Application app = initConfig();
            app.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString("pg_gcf_api_key", "news-key").commit();
            List<DbResult> results = new ArrayList<>();

            // The callback arrives asynchronously, so waitFor polls until the first result is
            // added.
            NewsRepository.getInstance(app).loadLatestNews(result -> results.add((DbResult) result));
            waitFor(() -> !results.isEmpty());

            assertTrue(results.get(0).isSuccess());
            List<InboxMessage> messages = (List<InboxMessage>) results.get(0).getData();
            assertEquals("Welcome", messages.get(0).getTitle());
        } finally {
            server.close();
        }
    }

    /**
     * FirebaseApp.initializeApp fails if the default app already exists, so it runs only when
     * getApps is empty. That makes initConfig callable from every test in one process.
     */
    private static Application initConfig() {
        Application app = RuntimeEnvironment.getApplication();
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app);
        }
        // AppConfig.context is static and is pointed at this test's application on each call.
        AppConfig.context = app;
        return app;
    }
}
