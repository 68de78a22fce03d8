/*
 * Makes the window draw edge to edge. onCreate pads the root layout for the bottom system bar, and
 * onAttachedToWindow moves the subclass's toolbar below any display cutout.
 */
package com.dranerex.podcastguru.activity.base;

import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.dranerex.podcastguru.R;

import unnamed.DebugLogger;

public abstract class FullScreenBaseActivity extends BaseActivity {

    /**
     * Subclasses return the toolbar to shift below a display cutout; its layout params must be
     * MarginLayoutParams.
     */
    public abstract Toolbar getTopToolbar();

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View decorView = getWindow().getDecorView();
        DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();

        // Move the toolbar below the display cutout.
        if (displayCutout != null) {
            // Places the toolbar at the cutout's safe top inset in pixels and drops its layout top
            // margin, so only that offset applies.
            getTopToolbar().setY(displayCutout.getSafeInsetTop());
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getTopToolbar().getLayoutParams();
            params.topMargin = 0;
            getTopToolbar().setLayoutParams(params);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Draw edge-to-edge; the root view pads itself for the bottom system bar.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        final View rootView = findViewById(R.id.root_layout);
        if (rootView == null) {
            DebugLogger.warn("PodcastGuru", "FullScreenBaseActivity: rootView not found");
            // Without root_layout the window still draws edge to edge, but nothing pads for the
            // system bars.
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Only the bottom padding is replaced, for example 48 px for a 48 px navigation bar;
            // the other sides keep their padding.
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), systemBars.bottom);
            // Consuming the insets stops them reaching child views, so children do not pad a
            // second time.
            return WindowInsetsCompat.CONSUMED;
        });
    }

}
