/*
 * Hosts the tag-creation screen and passes it any podcast ids from the intent as the starting
 * selection. The fragment then decides whether back closes the activity. createIntent and
 * createMainFragment share the preselected ids key.
 */
package com.dranerex.podcastguru.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentBaseActivity;
import com.dranerex.podcastguru.fragment.AddNewTagFragment;

import java.util.ArrayList;

public class AddNewTagActivity extends SingleFragmentBaseActivity {
    public static String EXTRA_PRESELECTED_PODCAST_IDS = "preselected_podcast_ids";
    public static String EXTRA_TAG_NAME = "tag_name";

    @Override
    public Fragment createMainFragment() {
        AddNewTagFragment result = new AddNewTagFragment();

        // If we were given a pre-selected list of podcasts, pre-populate the fragment.
        ArrayList<String> preSelected = (ArrayList<String>)getIntent().getSerializableExtra(EXTRA_PRESELECTED_PODCAST_IDS);
        // A null or empty list leaves the fragment with nothing preselected.
        if (preSelected != null && !preSelected.isEmpty()) {
            result.addPodcastsToSelection(preSelected);
        }

        return result;
    }

    @Override
    public void goBack() {
        if (!(mainFragment instanceof AddNewTagFragment)) {
            finish();
        }

        AddNewTagFragment fragment = (AddNewTagFragment) mainFragment;
        // The activity finishes only when interceptBack returns true and stays open otherwise.
        if (fragment.interceptBack()) {
            finish();
        }
    }

    public static Intent createIntent(Context c, ArrayList<String> preSelectedPodcastIds) {
        Intent intent = new Intent(c, AddNewTagActivity.class);
        // The list is stored as a Serializable extra and read back as an ArrayList in
        // createMainFragment, so passing null gives no preselection.
        intent.putExtra(EXTRA_PRESELECTED_PODCAST_IDS, preSelectedPodcastIds);
        return intent;
    }
}
