/*
 * Shows a creator's page from a Serializable creator extra, with the creator's name as the title.
 * The title and the fragment both read the same extra. Without it, the title is empty and
 * createMainFragment logs an error and returns null.
 */
package com.dranerex.podcastguru.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentMiniPlayerBaseActivity;
import com.dranerex.podcastguru.fragment.CreatorFragment;

import unnamed.DebugLogger;
import unnamed.Identifier;

public class CreatorActivity extends SingleFragmentMiniPlayerBaseActivity {

    @Override
    public String getActionBarTitle() {
        Identifier creator = (Identifier) getIntent().getSerializableExtra("KEY_CREATOR");
        return creator != null ? creator.getName() : "";
    }

    @Override
    public Fragment createMainFragment() {
        Identifier creator = (Identifier) getIntent().getSerializableExtra("KEY_CREATOR");
        if (creator == null) {
            DebugLogger.error("PodcastGuru", "CreatorActivity started without a creator");
            return null;
        } else {
            return CreatorFragment.newInstance(creator);
        }
    }

    public static Intent createIntent(Context c, Identifier creator) {
        // The creator is stored as given, while the podcast and episode factories in this package
        // pass their items through PodcastHelper first.
        return new Intent(c, CreatorActivity.class).putExtra("KEY_CREATOR", creator);
    }
}
