/*
 * Opens a screen of lists for an episode, a podcast or a user, with one factory and one extra key
 * for each. Each factory sets just one extra. createMainFragment picks the fragment by checking
 * the episode first, then the podcast, and otherwise falls back to the user.
 */
package com.dranerex.podcastguru.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentMiniPlayerBaseActivity;
import com.dranerex.podcastguru.fragment.ListOfPodchaserListsFragment;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

import unnamed.LabelSet;
import unnamed.PodcastHelper;

public class ListOfPodchaserListsActivity extends SingleFragmentMiniPlayerBaseActivity {

    public static Intent createIntentForPodcast(Context c, Podcast podcast) {
        Podcast podcastCopy = PodcastHelper.trimPodcastCopy(podcast);
        return new Intent(c, ListOfPodchaserListsActivity.class)
                .putExtra("KEY_PODCAST", podcastCopy);
    }

    public static Intent createIntentForEpisode(Context c, Episode episode) {
        Episode episodeCopy = (Episode) PodcastHelper.copyTrimmedFeedItem(episode);
        return new Intent(c, ListOfPodchaserListsActivity.class)
                .putExtra("KEY_EPISODE", episodeCopy);
    }

    public static Intent createIntentForUser(Context c, LabelSet user) {
        // The user set goes in as a Serializable extra and is not trimmed.
        return new Intent(c, ListOfPodchaserListsActivity.class).putExtra("KEY_USER", user);
    }

    @Override
    public Fragment createMainFragment() {
        Podcast podcast = getIntent().getParcelableExtra("KEY_PODCAST");
        Episode episode = getIntent().getParcelableExtra("KEY_EPISODE");
        LabelSet user = (LabelSet) getIntent().getSerializableExtra("KEY_USER");
        // Order is episode, then podcast, then user; with no extra set, newInstanceForUser
        // receives null. For example, an intent from createIntentForPodcast has no episode extra,
        // so the podcast branch is taken.
        return episode != null
                ? ListOfPodchaserListsFragment.newInstanceForEpisode(episode)
                : (podcast != null
                    ? ListOfPodchaserListsFragment.newInstanceForPodcast(podcast)
                    : ListOfPodchaserListsFragment.newInstanceForUser(user));
    }
}
