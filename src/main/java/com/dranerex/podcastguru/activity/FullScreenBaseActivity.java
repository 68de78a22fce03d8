/*
 * Lays the activity out behind the status bar and, on displays with a cutout, moves the subclass's
 * toolbar down by the cutout's safe top inset in place of its layout margin. onCreate sets the
 * fullscreen layout flags, and onAttachedToWindow then shifts the toolbar.
 */
package com.dranerex.podcastguru.activity;

import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.dranerex.podcastguru.activity.base.BaseActivity;

/**
 * A base activity that supports devices with notches.
 */
public abstract class FullScreenBaseActivity extends BaseActivity {

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Root window insets exist only once the decor view is attached, which is why this runs
        // here and not in onCreate.
        DisplayCutout displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
        if (displayCutout != null) {
            getToolbar().setY(displayCutout.getSafeInsetTop());
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) getToolbar().getLayoutParams();
            // Zeroing the top margin leaves the cutout inset, applied through setY, as the
            // toolbar's only vertical offset.
            marginLayoutParams.topMargin = 0;
            getToolbar().setLayoutParams(marginLayoutParams);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    protected abstract Toolbar getToolbar();
}
