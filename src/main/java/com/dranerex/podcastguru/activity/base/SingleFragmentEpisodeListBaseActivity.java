/*
 * Extends the single-fragment mini-player activity with the episode-list layout and supplies the
 * Dimensions values, which are measured from the root layout and the toolbar. onCreate installs an
 * insets listener that records the vertical system bar insets, and getWidth subtracts them.
 * getWidth therefore gives a useful value only after layout has happened and insets have been
 * dispatched.
 */
package com.dranerex.podcastguru.activity.base;

import android.os.Bundle;
import android.view.ViewGroup;

import com.dranerex.podcastguru.R;

import unnamed.Dimensions;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

/**
 * Base activity for showing an episode list plus the mini player.
 */
public abstract class SingleFragmentEpisodeListBaseActivity extends SingleFragmentMiniPlayerBaseActivity implements Dimensions {
    public ViewGroup rootLayout;
    /**
     * Sum of the top and bottom system bar insets; it stays 0 until the insets listener first
     * runs.
     */
    public int verticalInsets;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_single_fragment_with_mini_and_details;
    }

    @Override
    public int getWidth() {
        // Example: a root height of 2000, getBottomInset() of 150 and verticalInsets of 120 give
        // 1730.
        return rootLayout.getHeight() - getBottomInset() - verticalInsets;
    }

    @Override
    public int getToolbarBottom() {
        return toolbar.getHeight();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootLayout = findViewById(R.id.root_layout);
        // Remember the combined top and bottom system bar insets
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            verticalInsets = bars.top + bars.bottom;
            // Returning the insets unconsumed lets child views still receive them.
            return insets;
        });
    }
}
