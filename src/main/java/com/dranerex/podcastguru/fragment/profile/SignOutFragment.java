/*
 * Offers sign-out, cancel and account deletion to a signed-in user. Sign-out calls
 * AccountDeleter.signOut and finishes the activity with RESULT_OK. Deletion first asks for
 * confirmation, then re-runs sign-in with the user's stored provider. When the base class calls
 * onSignInSucceeded, progress is shown, an Apple access token is revoked if there is one, and
 * deleteAccount runs. deleteAccount finishes with RESULT_OK on success or shows an error toast.
 */
package com.dranerex.podcastguru.fragment.profile;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.OAuthCredential;
import com.dranerex.podcastguru.R;

import unnamed.AccountDeleter;
import unnamed.DebugLogger;

public class SignOutFragment extends BaseSignInFragment {

    @Override
    public void onSignInSucceeded(AccountDeleter.SignInProvider provider, AuthCredential credential) {
        super.onSignInSucceeded(provider, credential);

        // Progress is shown here and dismissed only in the deleteAccount callback.
        showProgressById(R.string.deleting_your_data, R.string.it_may_take_several_minutes);

        // For Apple, the credential is cast to OAuthCredential to get the access token. A null
        // token or a failed revocation is only logged, and deletion goes ahead in every case.
        if (provider == AccountDeleter.SignInProvider.apple) {
            String accessToken = ((OAuthCredential) credential).getAccessToken();
            if (accessToken == null) {
                DebugLogger.error("PodcastGuru", "Cannot revoke Apple access token, it's null");
                deleteAccount();
            } else {
                FirebaseAuth.getInstance().revokeAccessToken(accessToken).addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        DebugLogger.error("PodcastGuru", "Apple access token revocation failed", task.getException());
                    }
                    deleteAccount();
                });
            }
        } else {
            // No additional tear down required for other sign in providers
            deleteAccount();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sign_out, container, false);

        TextView title = (TextView) v.findViewById(R.id.title);
        String titleString = getString(R.string.do_you_want_to_signout);
        // Every "?" gets a newline after it; for example "Sign out? Your data stays" becomes "Sign
        // out?\n Your data stays".
        if (titleString.contains("?")) {

            // The asked "?" should be followed by newline char
            String newTitle = titleString.replace("?", "?\n");
            title.setText(newTitle);

        } else {
            title.setText(titleString);
        }

        // The two resource strings are joined with one space.
        String deleteAccountText = getString(R.string.you_can_delete_your_account_completely)
                + " "
                + getString(R.string.this_will_delete_all_your_data);
        TextView deleteAccountTextView = (TextView) v.findViewById(R.id.delete_account_text);
        deleteAccountTextView.setText(deleteAccountText);

        v.findViewById(R.id.cancel_btn).setOnClickListener(btn -> requireActivity().finish());

        v.findViewById(R.id.sign_out_btn).setOnClickListener((btn) -> {

            AccountDeleter accountDeleter = AccountDeleter.getInstance(requireContext());
            accountDeleter.signOut();
            
            // RESULT_OK lets the launcher react; UserProfileFragment finishes its own activity
            // when it receives it.
            requireActivity().setResult(Activity.RESULT_OK);
            requireActivity().finish();
        });

        v.findViewById(R.id.delete_account_btn).setOnClickListener(v1 -> showDeleteAccountDialog());

        return v;
    }

    /**
     * The message is the question, a blank line, then the warning, and the bold span covers only
     * the question, from 0 to its length. Confirming starts re-authentication with the same
     * provider, and onSignInSucceeded then performs the deletion.
     */
    public final void showDeleteAccountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        String doYouWantToDelete = getString(R.string.do_you_want_to_delete_your_account);
        String deletionWarning = getString(R.string.this_will_delete_all_your_data);

        String message = doYouWantToDelete + "\n" + "\n" + deletionWarning;
        SpannableStringBuilder spannableMessage = new SpannableStringBuilder(message);
        spannableMessage.setSpan(new StyleSpan(Typeface.BOLD), 0, doYouWantToDelete.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setMessage(spannableMessage);
        
        builder.setPositiveButton(R.string.delete, (dialog, which) -> {
            AccountDeleter accountDeleter = AccountDeleter.getInstance(requireContext());
            // The email case returns before the explicit dismiss call; google, apple and any value
            // matching no case reach dismiss.
            switch (accountDeleter.getSignInProvider()) {
                case google:
                    signInWithGoogle();
                    break;
                case apple:
                    signInWithApple();
                    break;
                case email:
                    signInWithEmail();
                    return;
            }
            dialog.dismiss();
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Passes null as the first argument. The callback dismisses progress before either outcome,
     * and on success it finishes with RESULT_OK before showing the toast.
     */
    public final void deleteAccount() {
        AccountDeleter.getInstance(getContext()).deleteAccount(null, success -> {
            dismissProgress();
            if (success) {
                requireActivity().setResult(Activity.RESULT_OK);
                requireActivity().finish();
                showToastResource(R.string.your_account_was_deleted, 0);
            } else {
                showToastResource(R.string.unable_to_delete_account, 0);
            }
        });
    }
}
