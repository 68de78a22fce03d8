/*
 * Plays an episode whose chapter JSON lists three chapters, one of them with toc set to false.
 * NowPlayingActivity must show the current chapter, and tapping that label must start
 * ChaptersActivity. The list there must hold only the two table-of-contents chapters, and tapping
 * the second must seek the player to its start.
 */
package com.dranerex.podcastguru.listen;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;
import com.dranerex.podcastguru.activity.ChaptersActivity;
import android.view.View;
import android.widget.TextView;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.NowPlayingActivity;
import android.content.Intent;
import android.support.v4.media.session.MediaControllerCompat;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.server.Catalog;

/** Listening, from the app's play calls, receivers, screens and the audio service. */
/** B: chapters; its own class, so the app starts fresh as in a new process. */
public class ChaptersTest extends ListenBase {
    @Test
    public void chaptersOfThePlayingEpisodeOpenFromNowPlayingAndAChapterTapSeeks() throws Exception {
        Catalog.Podcast podcast = server.catalog.addPodcast("Chapter Cast", "Host");
        // The third chapter has toc false, which is why the chapter list below counts two items,
        // not three.
        podcast.addEpisode("In parts", 60).chapters = "{\"version\":\"1.2.0\",\"chapters\":[{\"startTime\":0,\"title\":\"Opening\"},"
                + "{\"startTime\":30,\"title\":\"Second half\"},{\"startTime\":40,\"title\":\"Hidden\",\"toc\":false}]}";
        MediaControllerCompat controller = play(subscribe(podcast).get(0));

        NowPlayingActivity nowPlaying = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
        TextView chapter = nowPlaying.findViewById(R.id.current_chapter);
        // The label is expected to end with Opening because playback starts at 0, inside the first
        // chapter.
        waitFor(() -> chapter.getVisibility() == View.VISIBLE && chapter.getText().toString().endsWith("Opening"));
        chapter.performClick();
        Intent intent = shadowOf(nowPlaying).getNextStartedActivity();
        assertEquals(ChaptersActivity.class.getName(), intent.getComponent().getClassName());

        ChaptersActivity chapters = Robolectric.buildActivity(ChaptersActivity.class, intent).setup().get();
        RecyclerView list = chapters.findViewById(R.id.recycler_view);
        // Measures and lays out the list in a 1000 by 2000 area so its view holders exist to be
        // clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Second half starts at 30 seconds, so the position, in milliseconds, must reach 30000.
        waitFor(() -> controller.getPlaybackState().getPosition() >= 30000);
    }
}
