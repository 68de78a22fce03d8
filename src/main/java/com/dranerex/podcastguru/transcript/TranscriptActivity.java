/*
 * Activity that shows one episode's transcript in a single fragment. createIntent packs a copy of
 * the episode and a PlaybackEvent as extras, and both the action-bar title and TranscriptFragment
 * are built from them. The up button shows a close icon, and finishing slides the screen out
 * toward the bottom.
 */
package com.dranerex.podcastguru.transcript;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.base.SingleFragmentBaseActivity;
import com.dranerex.podcastguru.model.Episode;

import unnamed.DebugLogger;
import unnamed.PlaybackEvent;
import unnamed.PodcastHelper;

public class TranscriptActivity extends SingleFragmentBaseActivity {

    private static final String KEY_EPISODE = "KEY_EPISODE";
    private static final String KEY_PODCHASER_TRANSCRIPT_INFO = "KEY_PODCHASER_TRANSCRIPT_INFO";

    public static Intent createIntent(Context context,
                                      Episode episode,
                                      PlaybackEvent podchaserTranscriptInfo) {
        // The PlaybackEvent is read back with getSerializableExtra, so its extra must be written
        // as a Serializable; a null value reaches the fragment as null.
        return new Intent(context, TranscriptActivity.class)
                .putExtra(KEY_EPISODE, PodcastHelper.copyTrimmedFeedItem(episode))
                .putExtra(KEY_PODCHASER_TRANSCRIPT_INFO, podchaserTranscriptInfo);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_single_fragment_light_toolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the base activity has installed an action bar; null would throw here.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_24);
        actionBar.setHomeActionContentDescription(R.string.close);
    }

    @Override
    public void finish() {
        // hold is applied to the activity being returned to and slide_out_bottom to this one.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
        super.finish();
    }

    @Override
    public String getActionBarTitle() {
        String title = "";

        Episode episode = getIntent().getParcelableExtra(KEY_EPISODE);
        if (episode != null && !TextUtils.isEmpty(episode.getTitle())) {
            title = episode.getTitle();
        }

        // With no episode or an empty title, an empty string is formatted into transcript_title.
        return getString(R.string.transcript_title, title);
    }

    @Override
    public Fragment createMainFragment() {
        Episode episode = getIntent().getParcelableExtra(KEY_EPISODE);
        if (episode == null) {
            DebugLogger.e("PodcastGuru", "TranscriptActivity started without an episode");
            // Without an episode no fragment is created, and the case is only logged.
            return null;
        }

        return TranscriptFragment.newInstance(episode,
                (PlaybackEvent) getIntent().getSerializableExtra(KEY_PODCHASER_TRANSCRIPT_INFO));
    }
}
