/*
 * Shows the signed-in Podchaser account's name, email and picture and offers a sign-out that asks
 * for confirmation first. onCreateView inflates the layout and keeps the three views in fields;
 * each onResume logs the screen view and fetches the profile again through PodchaserManager,
 * writing the result into those fields. Confirming sign-out clears WebView cookies and stored
 * credentials, then finishes the host activity.
 */
package com.dranerex.podcastguru.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;

import unnamed.AndroidUtils;
import unnamed.Analytics;
import unnamed.DebugLogger;
import com.bumptech.glide.Glide;
import unnamed.PodchaserManager;
import unnamed.Callbacks;
import unnamed.ParamsBuilder;

public class PodchaserUserProfileFragment extends Fragment {

    public TextView userName;
    public TextView userEmail;
    public ImageView userImage;
    public View rootView;

    /**
     * Builds a two-button dialog; the cancel button only dismisses it.
     */
    public final void showSignOutDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.podchaser);
        builder.setMessage(R.string.signout_warn);
        builder.setIcon(R.drawable.ic_podchaser_small);

        builder.setPositiveButton(R.string.sign_out, (dialog, which) -> {
            // Removes all WebView cookies along with the stored credentials; the null argument
            // means no completion callback is wanted.
            CookieManager.getInstance().removeAllCookies(null);
            PodchaserManager manager = PodchaserManager.getInstance(requireContext());
            manager.clearCredentials();
            dialog.dismiss();
            // Finishing the host activity closes the profile screen once signed out.
            requireActivity().finish();
        });

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });

        builder.create().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);

        userName = rootView.findViewById(R.id.user_name);
        userEmail = rootView.findViewById(R.id.user_email);
        userImage = rootView.findViewById(R.id.user_image);
        // Tapping sign-out only opens the confirmation dialog.
        rootView.findViewById(R.id.sign_out).setOnClickListener(view -> showSignOutDialog());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.logScreenView(getContext(), "PodchaserUserProfile");

        PodchaserManager manager = PodchaserManager.getInstance(requireContext());
        // Text is set directly in the callback, while the image load is started only when the
        // activity exists and is not destroyed, so Glide is never started against a dead activity.
        manager.fetchUserProfile((Callbacks.SuccessCallback<ParamsBuilder>) user -> {
            userName.setText(user.getDisplayName());
            userEmail.setText(user.getEmail());
            if (getActivity() != null && !AndroidUtils.isContextDestroyed(getActivity())) {
                Glide.with(rootView).load(user.getProfileImageUrl()).error(R.drawable.ic_podchaser_small).into(userImage);
            }
        }, error -> {
            // Fetch errors are only logged; the views keep whatever they already showed.
            DebugLogger.error("PodcastGuru", "Error retrieving profile", (Throwable) error);
        });
    }

}
