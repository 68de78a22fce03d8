/*
 * Shows the current Firebase user's name, email and photo, with a button that opens
 * SignOutActivity. signOutLauncher receives that activity's result, and RESULT_OK, sent by
 * SignOutFragment after sign-out or deletion, finishes this screen's activity too. If nobody is
 * signed in, the fields keep their layout defaults and the button just closes the screen.
 */
package com.dranerex.podcastguru.fragment.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.profile.SignOutActivity;

import unnamed.Analytics;
import unnamed.FirebaseAuthHelper;
import com.bumptech.glide.Glide;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

public class UserProfileFragment extends Fragment {

    /**
     * registerForActivityResult must be called before the fragment is created, which a field
     * initializer guarantees. The raw callback type is why the result arrives as Object and is
     * cast.
     */
    public final ActivityResultLauncher signOutLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
                @Override
                public void onActivityResult(Object o) {
                    handleResult((ActivityResult) o);
                }

                public void handleResult(ActivityResult result) {
                    // Any other result code, such as a cancel, leaves this screen open.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        requireActivity().finish();
                    }
                }
            }
            );

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_profile, container, false);

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        if (firebaseUser != null) {
            TextView userName = v.findViewById(R.id.user_name);
            TextView userEmail = v.findViewById(R.id.user_email);
            ImageView userImage = v.findViewById(R.id.user_image);
            String displayName = FirebaseAuthHelper.getUserDisplayName(firebaseUser);
            String email = firebaseUser.getEmail();

            // With a display name, name and email go in their own fields; without one, the email
            // is shown in the name field and the email field is left unchanged.
            if (!TextUtils.isEmpty(displayName)) {
                userName.setText(displayName);
                userEmail.setText(email);
            } else {
                userName.setText(email);
            }

            // If the photo load fails, the no_album_art drawable is shown instead.
            Glide.with(v).load(FirebaseAuthHelper.getUserPhotoUrl(firebaseUser)).error(R.drawable.no_album_art).into(userImage);
        }

        View.OnClickListener clickListener = view -> {
            // Sign-in state is re-checked at click time rather than reusing the user read when the
            // view was built.
            if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                requireActivity().finish();
            } else {
                Intent intent = new Intent(requireContext(), SignOutActivity.class);
                signOutLauncher.launch(intent);
                // Called right after launching, so the slide-in animation applies to
                // SignOutActivity's entrance.
                requireActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
            }
        };

        v.findViewById(R.id.sign_out).setOnClickListener(clickListener);        

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(getContext(), "UserProfile");
    }

}
