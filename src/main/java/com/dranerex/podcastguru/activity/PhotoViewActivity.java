/*
 * Opens a single image full screen: createIntent packs the image URL and title as extras, and the
 * base activity later reads them back through getActionBarTitle and createMainFragment. The
 * navigation bar is set to black after the base setup.
 */
package com.dranerex.podcastguru.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentBaseActivity;
import com.dranerex.podcastguru.fragment.PhotoViewFragment;

public class PhotoViewActivity extends SingleFragmentBaseActivity {

    private static final String IMAGE_URL_KEY = "image_url";
    private static final String TITLE_KEY = "title";

    /**
     * The extras are only read back from this activity's intent, so callers should start it
     * through this method so the keys match.
     */
    public static Intent createIntent(Context context, String imageUrl, String title) {
        return new Intent(context, PhotoViewActivity.class)
                .putExtra(IMAGE_URL_KEY, imageUrl)
                .putExtra(TITLE_KEY, title);
    }

    @Override
    public String getActionBarTitle() {
        return getIntent().getStringExtra(TITLE_KEY);
    }

    @Override
    public Fragment createMainFragment() {
        return PhotoViewFragment.newInstance(getIntent().getStringExtra(IMAGE_URL_KEY));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the black navigation bar colour is applied after the base
        // class has set up the window.
        getWindow().setNavigationBarColor(Color.BLACK);
    }
}
