/*
 * Shows the podcast grid used for creating a shortcut, inside its own layout.
 */
package com.dranerex.podcastguru.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.fragment.PodcastsForShortcutGridFragment;

public class CreatePodcastShortcutActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_podcast_shortcut);

        // On recreation the fragment manager restores the grid fragment already there, so adding
        // another would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .add(R.id.fragment_podcasts, new PodcastsForShortcutGridFragment())
                .commit();
    }
}
