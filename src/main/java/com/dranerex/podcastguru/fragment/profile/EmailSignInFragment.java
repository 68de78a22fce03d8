/*
 * Drives an email sign-in / sign-up screen backed by Firebase Auth, switching between two modes in
 * place by changing labels and the visibility of the forgot-password button. That button's
 * visibility is the only mode flag: isForgotPasswordVisible() is read by the mode toggle, the
 * password watcher and the main button to decide between signIn() and linkOrSignUp(). Every
 * network path shows the progress view, runs a Firebase task, hides the progress view in the
 * completion callback and on success calls onSignInSuccess(), which reports telemetry and notifies
 * the host activity. Password reset goes through a confirmation dialog whose listener sends the
 * reset email.
 */
package com.dranerex.podcastguru.fragment.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.fragment.base.BaseFragment;

import unnamed.Analytics;
import unnamed.ConfirmationListener;
import unnamed.DebugLogger;
import unnamed.FirebaseAuthHelper;
import unnamed.PodcastTelemetry;
import com.google.android.material.internal.TextWatcherAdapter;
import androidx.core.content.ContextCompat;

/**
 * Holds public view references set in onCreateView; every method that touches them must run after
 * the view is created.
 */
public class EmailSignInFragment extends BaseFragment {

    /**
     * Private, but still readable from the nested PasswordResetListener because nested classes
     * share access to the outer class's private members.
     */
    private static final String TAG = "PodcastGuru";

    public View progressLoading;
    public TextView titleView;
    public TextInputEditText emailInput;
    public TextInputEditText passwordInput;
    public TextView passwordNote;
    public Button signInButton;
    public TextView signUpSwitchText;
    public TextView signUpSwitchButton;
    public TextView forgotPasswordButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_email_sign_in, container, false);
        progressLoading = rootView.findViewById(R.id.progress_loading);
        titleView = rootView.findViewById(R.id.title);
        emailInput = rootView.findViewById(R.id.email);
        passwordInput = rootView.findViewById(R.id.password);
        passwordNote = rootView.findViewById(R.id.password_note);
        signInButton = rootView.findViewById(R.id.sign_in_button);
        signUpSwitchText = rootView.findViewById(R.id.sign_up_switch_text);
        signUpSwitchButton = rootView.findViewById(R.id.sign_up_switch_button);
        forgotPasswordButton = rootView.findViewById(R.id.forgot_password);

        // Use the password label with its first letter capitalized as the field hint.
        String passwordHint = getString(R.string.password);
        // Requires a non-empty string resource, because substring(0, 1) throws on an empty string.
        passwordHint = passwordHint.substring(0, 1).toUpperCase() + passwordHint.substring(1);
        TextInputLayout passwordParent = rootView.findViewById(R.id.password_layout);
        passwordParent.setHint(passwordHint);

        // A user who is already signed in with a real account can only re-enter the password for
        // the fixed email, so the email field is locked and the mode switch is hidden.
        if (FirebaseAuthHelper.isNonAnonymousUser()) {
            emailInput.setText(FirebaseAuthHelper.getCurrentUserEmail());
            emailInput.setEnabled(false);
            passwordInput.requestFocus();
            signUpSwitchText.setVisibility(View.GONE);
            signUpSwitchButton.setVisibility(View.GONE);
        } else {
            // Toggles modes: in sign-in mode (forgot-password button visible) a tap switches to
            // sign-up, otherwise back to sign-in.
            signUpSwitchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isForgotPasswordVisible()) {
                        showSignUpMode();
                    } else {
                        showSignInMode();
                    }
                }
            });
        }

        // In sign-in mode the strength colour is not updated, because strength rules apply only to
        // new accounts.
        passwordInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (isForgotPasswordVisible()) {
                    return;
                }
                updatePasswordIndicator();
            }
        });

        // Sign-in mode signs in or reauthenticates; sign-up mode links an anonymous user or
        // creates a new account.
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isForgotPasswordVisible()) {
                    signIn();
                } else {
                    linkOrSignUp();
                }
            }
        });

        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPasswordReset();
            }
        });

        return rootView;
    }

    public final boolean isValidEmail(@NonNull String email) {
        return email.length() >= 5 && email.contains("@");
    }

    /**
     * Host activities implement this to be told when any of the auth paths succeeds; hosts that
     * don't implement it get no callback.
     */
    public interface SignInListener {
        void onSignedIn();
    }

    /**
     * The forgot-password button is visible only in sign-in mode, so this doubles as the mode
     * test.
     */
    public final boolean isForgotPasswordVisible() {
        return forgotPasswordButton.getVisibility() == View.VISIBLE;
    }

    /**
     * Requires at least 10 characters with at least one digit, one upper-case letter, one
     * lower-case letter and one other character. For example "Abcdefgh1!" passes, while
     * "abcdefgh1!" fails for lack of an upper-case letter.
     */
    public final boolean isValidPassword(@NonNull String password) {
        if (password.length() < 10) {
            return false;
        }

        boolean hasUpper = false;
        boolean hasLower = false;
        boolean hasDigit = false;
        boolean hasSymbol = false;

        // Checks run in order, digit, then upper, then lower, so anything else counts as a symbol,
        // including spaces and letters that have no case.
        for (char c : password.toCharArray()) {
            if (Character.isDigit(c)) {
                hasDigit = true;
            } else if (Character.isUpperCase(c)) {
                hasUpper = true;
            } else if (Character.isLowerCase(c)) {
                hasLower = true;
            } else {
                hasSymbol = true;
            }
        }

        return hasUpper && hasLower && hasDigit && hasSymbol;
    }

    /**
     * Telemetry is recorded before the host is notified, so it is logged even when the host
     * doesn't implement SignInListener.
     */
    public final void onSignInSuccess() {
        PodcastTelemetry.getInstance().onAuthResult("email");
        FragmentActivity activity = getActivity();
        if (activity instanceof SignInListener) {
            ((SignInListener) activity).onSignedIn();
        }
    }

    public final void showSignInMode() {
        titleView.setText(R.string.sign_in);
        passwordNote.setVisibility(View.GONE);
        signInButton.setText(R.string.sign_in);
        signUpSwitchText.setText(R.string.dont_have_an_account);
        signUpSwitchButton.setText(R.string.sign_up);
        forgotPasswordButton.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the email at tap time; the listener keeps this copy, so later edits to the field don't
     * change which address gets the reset mail.
     */
    public final void sendPasswordReset() {
        String email = emailInput.getText().toString();

        if (!isValidEmail(email)) {
            showToastResource(R.string.invalid_email, 0);
            emailInput.requestFocus();
            return;
        }

        String messageString = String.format(getString(R.string.reset_password_for), email);

        showConfirmationDialog(getString(R.string.password_recovery), messageString, null,
                getString(R.string.reset), getString(R.string.cancel),
                new PasswordResetListener(this, email));

    }

    /**
     * If the field already has text when switching into sign-up, the note's colour is refreshed
     * right away, because the watcher did not update it while in sign-in mode.
     */
    public final void showSignUpMode() {
        titleView.setText(R.string.sign_up);
        passwordNote.setVisibility(View.VISIBLE);
        signInButton.setText(R.string.sign_up);
        signUpSwitchText.setText(R.string.already_have_an_account);
        signUpSwitchButton.setText(R.string.sign_in);
        forgotPasswordButton.setVisibility(View.GONE);
        if (!passwordInput.getText().toString().isEmpty()) {
            updatePasswordIndicator();
        }
    }

    /**
     * Only the note's colour changes (green if valid, red otherwise); its visibility is set by the
     * mode methods.
     */
    public final void updatePasswordIndicator() {
        String password = passwordInput.getText().toString();
        if (isValidPassword(password)) {
            passwordNote.setTextColor(ContextCompat.getColor(passwordInput.getContext(), android.R.color.holo_green_dark));
        } else {
            passwordNote.setTextColor(ContextCompat.getColor(passwordInput.getContext(), android.R.color.holo_red_light));
        }
    }

    /**
     * Sign-up path: the email must pass the shape check and the password must meet the full
     * strength rule before any network call.
     */
    public final void linkOrSignUp() {
        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();

        if (!isValidEmail(email)) {
            showToastResource(R.string.invalid_email, 0);
            emailInput.requestFocus();
            return;
        }
        if (!isValidPassword(password)) {
            showToastResource(R.string.enter_valid_password, 0);
            passwordInput.requestFocus();
            return;
        }

        // An anonymous session is upgraded in place by linking the email credential, so that user
        // keeps its identity. The current user is dereferenced with no null check, so this branch
        // relies on isAnonymousUser() being true only when a user exists.
        if (FirebaseAuthHelper.isAnonymousUser()) {
            showProgress();
            AuthCredential credential = EmailAuthProvider.getCredential(email, password);
            // The link task goes through onSignInTask, and the completion listener is attached to
            // what that call returns.
            PodcastTelemetry.getInstance().onSignInTask(FirebaseAuth.getInstance().getCurrentUser().linkWithCredential(credential), "email")
                    .addOnCompleteListener(task -> {
                        hideProgress();
                        if (task.isSuccessful()) {
                            DebugLogger.debug(TAG, "linkWithCredential:success");
                            onSignInSuccess();
                        } else {
                            DebugLogger.warn(TAG, "linkWithCredential:failure", task.getException());
                            // If linking fails for any reason, a fresh account is created instead.
                            // That call shows progress again and reports its own failure message.
                            createAccount(email, password);
                        }
                    });
        } else {
            createAccount(email, password);
        }
    }

    /**
     * Sign-in only needs a non-empty password; the strength rule is not applied to existing
     * accounts.
     */
    private void signIn() {
        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();

        if (!isValidEmail(email)) {
            showToastResource(R.string.invalid_email, 0);
            emailInput.requestFocus();
            return;
        }
        if (password.isEmpty()) {
            showToastResource(R.string.enter_valid_password, 0);
            passwordInput.requestFocus();
            return;
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // A signed-in, non-anonymous user is reauthenticated rather than signed in again. This
        // path does not go through onSignInTask, although success still reaches onAuthResult via
        // onSignInSuccess().
        if (user != null && !user.isAnonymous()) {
            showProgress();
            AuthCredential credential = EmailAuthProvider.getCredential(email, password);
            user.reauthenticate(credential)
                    .addOnCompleteListener(task -> {
                        hideProgress();
                        if (task.isSuccessful()) {
                            DebugLogger.debug(TAG, "reauthenticate:success");
                            onSignInSuccess();
                        } else {
                            DebugLogger.warn(TAG, "reauthenticate:failure", task.getException());
                            showToastResource(R.string.authentication_failed, 0);
                        }
                    });
        } else {
            showProgress();
            // No user or an anonymous user: a normal email sign-in, which makes the email account
            // the current Firebase user.
            PodcastTelemetry.getInstance().onSignInTask(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password), "email")
                    .addOnCompleteListener(task -> {
                        hideProgress();
                        if (task.isSuccessful()) {
                            DebugLogger.debug(TAG, "signInWithEmail:success");
                            onSignInSuccess();
                        } else {
                            DebugLogger.warn(TAG, "signInWithEmail:failure", task.getException());
                            showToastResource(R.string.authentication_failed, 0);
                        }
                    });
        }
    }

    /**
     * Entered both from sign-up mode directly and as the fallback after a failed anonymous link;
     * it does not repeat the validation, so callers must have checked the inputs.
     */
    public final void createAccount(String email, String password) {
        showProgress();

        PodcastTelemetry.getInstance().onSignInTask(FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password), "email")
                .addOnCompleteListener(task -> {
                    hideProgress();
                    if (task.isSuccessful()) {
                        DebugLogger.debug(TAG, "createUserWithEmail:success");
                        onSignInSuccess();
                    } else {
                        DebugLogger.warn(TAG, "createUserWithEmail:failure", task.getException());
                        showToastResource(R.string.sign_up_failed, 0);
                    }
                });
    }

    /**
     * Hides the soft keyboard before showing the spinner, using the root view's window token, so
     * getView() must be non-null when this is called.
     */
    private void showProgress() {
        InputMethodManager inputMethodManager = (InputMethodManager) requireContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(),0);
        progressLoading.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressLoading.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(getContext(), "EmailSignInFragment");
    }

    /**
     * A static nested class holds the fragment and email explicitly rather than capturing them as
     * an anonymous class would.
     */
    public static class PasswordResetListener implements ConfirmationListener {
        private final EmailSignInFragment fragment;
        private final String email;

        public PasswordResetListener(EmailSignInFragment fragment, String email) {
            this.fragment = fragment;
            this.email = email;
        }

        /**
         * Cancelling the dialog does nothing; no progress was shown before confirmation.
         */
        @Override
        public void onCancel() {
        }

        @Override
        public void onConfirm() {
            // The spinner shows only after confirmation and is hidden in the completion callback
            // whether the send succeeded or failed.
            fragment.showProgress();
            FirebaseAuth.getInstance().sendPasswordResetEmail(email)
                    .addOnCompleteListener(task -> {
                        fragment.hideProgress();
                        if (task.isSuccessful()) {
                            DebugLogger.debug(EmailSignInFragment.TAG, "sendPasswordResetEmail:success");
                            fragment.showToastResource(R.string.password_reset_email_sent, 0);
                        } else {
                            DebugLogger.warn(EmailSignInFragment.TAG, "sendPasswordResetEmail:failure", task.getException());
                            fragment.showToastResource(R.string.unable_to_send_password_reset_email, 0);
                        }
                    });
        }
    }
}
