/*
 * Chooses the profile fragment from the "key_profile_type" intent extra: "podchaser" and "v4v"
 * each select their own fragment. Any other value, including a missing extra, falls back to the
 * general user profile.
 */
package com.dranerex.podcastguru.activity.profile;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentBaseActivity;
import com.dranerex.podcastguru.fragment.PodchaserUserProfileFragment;
import com.dranerex.podcastguru.fragment.V4VUserProfileFragment;
import com.dranerex.podcastguru.fragment.profile.UserProfileFragment;

public class UserProfileActivity extends SingleFragmentBaseActivity {
    @Override
    public Fragment createMainFragment() {
        String profileType = getIntent().getStringExtra("key_profile_type");
        if ("podchaser".equals(profileType)) {
            return new PodchaserUserProfileFragment();
        } else if ("v4v".equals(profileType)) {
            return new V4VUserProfileFragment();
        }

        return new UserProfileFragment();
    }

    @Override
    public void goBack() {
        // Back navigation goes through onBackPressed instead of the base class's goBack behaviour.
        onBackPressed();
    }
}
