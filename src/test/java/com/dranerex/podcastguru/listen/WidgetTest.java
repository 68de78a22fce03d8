/*
 * Checks that the home-screen widget follows playback through the AppWidgetManager shadow. A
 * widget created before anything plays must show its empty view. After an episode is subscribed
 * and started through PodcastHelper, and the audio service is run, the widget must show its main
 * content with that episode's title. Its play/pause and skip-ahead buttons are then clicked on the
 * refreshed view.
 */
package com.dranerex.podcastguru.listen;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import com.dranerex.podcastguru.AppTests;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.receiver.PodcastGuruAppWidgetProvider;

import com.dranerex.podcastguru.model.Episode;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.Catalog;
import unnamed.PodcastHelper;

/** Listening, from the app's play calls, receivers, screens and the audio service. */
/** B: home-screen widget; its own class, so the app starts fresh as in a new process. */
public class WidgetTest extends ListenBase {
    @Test
    public void widgetShowsEmptyStateThenThePlayingEpisodeWithMediaButtons() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // createWidget inflates widget_layout for the provider and returns the id that each later
        // getViewFor call uses to fetch the widget's current views.
        int widgetId = shadowOf(manager).createWidget(PodcastGuruAppWidgetProvider.class, R.layout.widget_layout);
        // Idling the main looper lets the provider's first update run before the empty view is
        // checked.
        ShadowLooper.idleMainLooper();
        View empty = shadowOf(manager).getViewFor(widgetId);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_view).getVisibility());

        Catalog.Podcast podcast = server.catalog.addPodcast("Widget Cast", "Host");
        podcast.addEpisode("On the home screen", 60);
        Episode episode = subscribe(podcast).get(0);
        PodcastHelper.startAudioPlayback(app, episode, false, false, true);
        // startAudioPlayback only asks for the service to start; running it here is what lets
        // playback state reach the widget.
        AppTests.runStartedAudioService(app);
        waitFor(() -> {
            View view = shadowOf(manager).getViewFor(widgetId);
            return view.findViewById(R.id.main_content).getVisibility() == View.VISIBLE
                    && "On the home screen".contentEquals(((TextView) view.findViewById(R.id.episode_title)).getText());
        });
        View view = shadowOf(manager).getViewFor(widgetId);
        // performClick returns true only when the view had a click listener to call, so these
        // asserts check that both buttons are wired.
        assertTrue(view.findViewById(R.id.wdgt_btn_play_pause_stop).performClick());
        assertTrue(view.findViewById(R.id.wdgt_btn_skipahead).performClick());
    }
}
