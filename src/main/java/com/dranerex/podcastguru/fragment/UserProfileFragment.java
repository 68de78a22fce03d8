/*
 * Shows the signed-in Firebase user's name, email and photo, and offers sign-out. Sign-out calls
 * EpisodeUtils.signOut and then finishes the host activity. VIP users must confirm in a dialog
 * first, others are signed out at once, and with no user signed in the activity just finishes.
 */
package com.dranerex.podcastguru.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dranerex.podcastguru.R;

import kc.RepositoryProvider;

import unnamed.Analytics;
import wd.EpisodeUtils;
import com.bumptech.glide.Glide;
import wd.LoginState;

public class UserProfileFragment extends Fragment {

    /**
     * Positive button of the sign-out dialog. EpisodeUtils.signOut is called before the activity
     * is finished, because requireContext and requireActivity need the fragment still attached.
     */
    class OnSignOutListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            EpisodeUtils.signOut(requireContext());
            dialog.dismiss();
            requireActivity().finish();
        }
    }

    /**
     * Only reached for VIP users; cancel just dismisses the dialog, leaving the user signed in.
     */
    private void showSignOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.do_you_want_to_signout);
        builder.setIcon(R.drawable.pg_launcher_icon_material);
        builder.setPositiveButton(R.string.sign_out, new OnSignOutListener());
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);

        // With no user, the profile views keep their layout content and only the sign-out button
        // is wired.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            // Name, email address, and profile photo Url
            TextView nameView = rootView.findViewById(R.id.user_name);
            TextView emailView = rootView.findViewById(R.id.user_email);
            ImageView imageView = rootView.findViewById(R.id.user_image);

            String name = LoginState.getDisplayName(user);
            String email = user.getEmail();

            // With a display name, the name goes on the first line and the email on the second;
            // without one, the email moves into the name line and the email view is left as laid
            // out.
            if (!TextUtils.isEmpty(name)) {
                nameView.setText(name);
                emailView.setText(email);
            } else {
                nameView.setText(email);
            }

            // When the photo fails to load, the no_album_art drawable is shown instead.
            Glide.with(rootView)
                    .load(LoginState.getPhotoUrl(user))
                    .error(R.drawable.no_album_art)
                    .into(imageView);
        }

        View signOut = rootView.findViewById(R.id.sign_out);
        signOut.setOnClickListener(this::onSignOutClicked);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(getContext(), "UserProfile");
    }

    /**
     * With no current user there is nothing to sign out, so the activity just closes; otherwise
     * VIP status decides between the confirmation dialog and signing out at once.
     */
    private void onSignOutClicked(View v) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            requireActivity().finish();
            return;
        }

        if (RepositoryProvider.getInstance().getPodcastRepository(requireContext()).isVip()) {
            showSignOutDialog();
        } else {
            EpisodeUtils.signOut(requireContext());
            requireActivity().finish();
        }
    }
}
