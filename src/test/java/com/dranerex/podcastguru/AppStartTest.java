/*
 * Starts the app under AppTestRunner with a StubServer taking every host. It checks that the
 * application object is a PgApplication and that MainActivity's navigation drawer lists its six
 * entries in order.
 */
package com.dranerex.podcastguru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dranerex.podcastguru.activity.MainActivity;
import com.dranerex.podcastguru.application.PgApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/** The start: the manifest's PgApplication, then the launcher MainActivity with its navigation drawer. */
@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Test
    public void startsThroughPgApplicationIntoMainActivityWithItsDrawer() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            assertTrue(RuntimeEnvironment.getApplication() instanceof PgApplication);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Idling lets the work posted during setup run, so the drawer's adapter is filled
            // before it is read.
            ShadowLooper.idleMainLooper();
            ListView drawer = activity.findViewById(R.id.nav_list);
            List<String> items = new ArrayList<>();
            // Each adapter item is read as its String label.
            for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
                items.add((String) drawer.getAdapter().getItem(i));
            }
            assertEquals(List.of("My podcasts", "Discovery", "Settings", "Tools", "Profile", "About"), items);
        }
    }
}
