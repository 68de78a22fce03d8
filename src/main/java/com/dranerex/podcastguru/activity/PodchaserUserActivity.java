/*
 * Shows a user profile described by a serializable LabelSet extra, with a mini player from the
 * base activity. The title and fragment are both read from that single extra.
 */
package com.dranerex.podcastguru.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentMiniPlayerBaseActivity;
import com.dranerex.podcastguru.fragment.PodchaserUserFragment;

import unnamed.DebugLogger;
import unnamed.LabelSet;

public class PodchaserUserActivity extends SingleFragmentMiniPlayerBaseActivity {

    private static final String KEY_USER = "KEY_USER";

    public static Intent createIntent(Context context, LabelSet user) {
        return new Intent(context, PodchaserUserActivity.class)
                .putExtra(KEY_USER, user);
    }

    @Override
    public String getActionBarTitle() {
        LabelSet user = (LabelSet) getIntent().getSerializableExtra(KEY_USER);
        if (user == null) {
            return "";
        }
        String subtitle = user.getSubtitle();
        // The subtitle takes priority; the display name is used only when the subtitle is null or
        // empty.
        return TextUtils.isEmpty(subtitle)
                ? user.getDisplayName()
                : subtitle;
    }

    @Override
    public Fragment createMainFragment() {
        LabelSet user = (LabelSet) getIntent().getSerializableExtra(KEY_USER);
        if (user == null) {
            DebugLogger.error("PodcastGuru", "PodchaserUserActivity started without a podchaser user");
            // Without a user extra the error is logged and null is returned instead of a fragment.
            return null;
        }
        return PodchaserUserFragment.newInstance(user);
    }
}
