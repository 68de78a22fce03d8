/*
 * Single-fragment activity whose only content is the V4V sign-in fragment returned by
 * createMainFragment.
 */
package com.dranerex.podcastguru.activity.v4v;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentBaseActivity;
import com.dranerex.podcastguru.fragment.v4v.V4VSignInFragment;

public class V4VSignInActivity extends SingleFragmentBaseActivity {

    @Override
    public Fragment createMainFragment() {
        return new V4VSignInFragment();
    }
}
