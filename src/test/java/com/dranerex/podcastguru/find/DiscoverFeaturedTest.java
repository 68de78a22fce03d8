package com.dranerex.podcastguru.find;

import static com.dranerex.podcastguru.find.FindPodcastsTest.config;
import static com.dranerex.podcastguru.find.FindPodcastsTest.findText;
import static com.dranerex.podcastguru.find.FindPodcastsTest.openDiscover;
import static com.dranerex.podcastguru.find.FindPodcastsTest.waitFor;
import static org.junit.Assert.assertNotNull;

import com.dranerex.podcastguru.AppTestRunner;
import com.dranerex.podcastguru.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.Catalog;
import stubs.server.StubServer;

/** Discover's Featured tab (job A.1) on a fresh start: the backend's featured podcasts are shown. */
@RunWith(AppTestRunner.class)
public class DiscoverFeaturedTest {

    @Test
    public void discoverFeaturedShowsTheBackendsFeaturedPodcasts() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Catalog.Podcast podcast = server.catalog.addPodcast("Featured Stand-in Show", "Stand-in Author");
            podcast.addEpisode("Pilot", 5);
            podcast.featuredIn.add("*");
            server.catalog.featuredApiKey("pguru-key");
            config().edit().putString("pguru_api_key", "pguru-key").commit();

            MainActivity activity = openDiscover();

            assertNotNull(waitFor(() -> findText(activity.getWindow().getDecorView(), "Featured Stand-in Show")));
        }
    }
}
