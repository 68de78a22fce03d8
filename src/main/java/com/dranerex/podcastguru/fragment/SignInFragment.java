/*
 * Shows a sign-in screen offering Google and Apple sign-in through Firebase Auth, then swaps to a
 * post-sign-in panel. The Google button launches the Google sign-in activity, whose result arrives
 * in onActivityResult. The Apple button starts a Firebase OAuth flow, and checkPendingAppleSignIn
 * picks up such a flow that Firebase still reports as pending. When the current Firebase user is
 * anonymous, both paths first try to link the new credential to it. Google falls back to a plain
 * sign-in on any link failure, Apple only on a user collision, using the updated credential from
 * the exception. Every success goes through onSignedIn, which starts sync work, records the user
 * id and lets updatePostSignInView choose between continuing and upgrading to VIP.
 */
package com.dranerex.podcastguru.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.OAuthProvider;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.BecomeVipActivity;
import com.dranerex.podcastguru.repository.PodcastRepository;

import java.util.Locale;

import cc.Logger;

import kc.RepositoryProvider;

import nd.WorkScheduler;

import uc.AppContainer;

import unnamed.Analytics;
import wd.EpisodeUtils;

public class SignInFragment extends Fragment {
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;
    private SignInButton mGoogleSignInButton;
    /**
     * Holds the dialog most recently created by showProgress so dismissProgress can close it; null
     * until showProgress first runs with an attached context.
     */
    private ProgressDialog mProgressDialog;
    private Button mContinueButton;
    /**
     * Whichever of the two sign-in panels onCreateView picked from the cloud-sync flag; the other
     * panel is hidden.
     */
    private View mSignInRequiredView;
    private View mSignedInView;
    /**
     * Read from the arguments in onCreateView; selects the cloud-sync sign-in panel and the
     * cloud-sync message that VIP users see after signing in.
     */
    private boolean mStartedForCloudSync;

    /**
     * Records which provider completed sign-in; onSignedIn uses it only to choose the analytics
     * label.
     */
    enum SignInProvider {
        google,
        apple
    };

    private static final String ARG_STARTED_FOR_CLOUD_SYNC = "started_for_cloud_sync";
    /**
     * Request code passed with the Google sign-in intent and matched in onActivityResult; results
     * with any other code are ignored there.
     */
    private static final int RC_SIGN_IN = 101;

    /**
     * Arguments are set only when startedForCloudSync is true; with false the fragment has no
     * arguments bundle, which onCreateView reads as false.
     */
    public static SignInFragment newInstance(boolean startedForCloudSync) {
        SignInFragment fragment = new SignInFragment();

        if (startedForCloudSync) {
            Bundle args = new Bundle();
            args.putBoolean(ARG_STARTED_FOR_CLOUD_SYNC, true);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sign_in, container, false);

        mContinueButton = rootView.findViewById(R.id.button_signed_in_ok);

        mAuth = FirebaseAuth.getInstance();

        mSignedInView = rootView.findViewById(R.id.signed_in);

        Bundle args = getArguments();
        mStartedForCloudSync = args != null && args.getBoolean(ARG_STARTED_FOR_CLOUD_SYNC, false);

        View appleSignInButton;
        // The layout holds two sign-in panels, each with its own Google and Apple buttons; the
        // flag picks one and hides the other, so the buttons wired below belong to the visible
        // panel.
        if (mStartedForCloudSync) {
            mSignInRequiredView = rootView.findViewById(R.id.sign_in_required_cloud_sync);
            mGoogleSignInButton = rootView.findViewById(R.id.google_sign_in_button_cloud_sync);
            appleSignInButton = rootView.findViewById(R.id.apple_sign_in_button_cloud_sync);

            View signInRequired = rootView.findViewById(R.id.sign_in_required);
            signInRequired.setVisibility(View.GONE);
        } else {
            mSignInRequiredView = rootView.findViewById(R.id.sign_in_required);
            mGoogleSignInButton = rootView.findViewById(R.id.google_sign_in_button);
            appleSignInButton = rootView.findViewById(R.id.apple_sign_in_button);

            View signInRequiredCloudSync = rootView.findViewById(R.id.sign_in_required_cloud_sync);
            signInRequiredCloudSync.setVisibility(View.GONE);
        }

        appleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAppleSignIn();
            }
        });

        // The chosen panel is made visible whatever its layout default; the signed-in panel only
        // changes in onSignedIn.
        mSignInRequiredView.setVisibility(View.VISIBLE);

        setUpGoogleSignIn();

        // Must run after mAuth is assigned; when Firebase reports no pending provider flow it does
        // nothing.
        checkPendingAppleSignIn();

        // Refresh the post sign-in view whenever the sync status changes while signed in.
        AppContainer.getInstance(requireContext()).getSyncStatus().observe(getViewLifecycleOwner(), new Observer<AppContainer.SyncStatus>() {
            @Override
            public void onChanged(AppContainer.SyncStatus syncStatus) {
                // Refreshes only once onSignedIn has shown the signed-in panel, so sync-status
                // changes before sign-in leave the views alone.
                if (mSignedInView.getVisibility() == View.VISIBLE) {
                    updatePostSignInView();
                }
            }
        });

        return rootView;
    }

    /**
     * Requests an ID token for the configured web client id, which
     * GoogleAuthProvider.getCredential needs later to build the Firebase credential, plus the
     * account email.
     */
    private void setUpGoogleSignIn() {
        // Configure Google Sign In.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(requireContext(), gso);

        mGoogleSignInButton.setOnClickListener(this::startGoogleSignIn);
    }

    /**
     * Handles only the Google sign-in result. getResult throws ApiException when Google sign-in
     * failed or was cancelled, which ends in the failure snackbar. On success the progress dialog
     * stays up until the Firebase step reports back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);

                showProgress();

                // An anonymous Firebase user has the Google account linked to it so the same
                // Firebase user is kept; otherwise the Google credential signs in directly.
                if (isAnonymousUser()) {
                    linkWithGoogle(account);
                } else {
                    AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
                    signInWithCredential(credential, SignInProvider.google);
                }
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                Logger.warn("PodcastGuru", "Google sign in failed", e);
                showAuthFailure();
            }
        }
    }

    /**
     * Returns false when nobody is signed in.
     */
    private boolean isAnonymousUser() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user != null && user.isAnonymous();
    }

    /**
     * Callers must have checked isAnonymousUser first, because getCurrentUser is dereferenced
     * without a null check. The credential and account are passed on so the failure path can retry
     * as a plain sign-in.
     */
    private void linkWithGoogle(final GoogleSignInAccount account) {
        Logger.debug("PodcastGuru", "firebaseLinkWithGoogle:" + account.getId());
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        mAuth.getCurrentUser().linkWithCredential(credential)
                .addOnCompleteListener(task -> onLinkWithCredentialComplete(credential, account, task));
    }

    /**
     * Shared by the Google path and the Apple collision paths; the provider only travels through
     * to onSignedIn to pick the analytics label.
     */
    private void signInWithCredential(final AuthCredential credential, final SignInProvider provider) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(task -> onSignInWithCredentialComplete(provider, task));
    }

    /**
     * Skips silently when the fragment is detached; otherwise builds a new dialog and stores it in
     * mProgressDialog.
     */
    private void showProgress() {
        Context ctx = getContext();
        if (ctx == null) return;

        mProgressDialog = EpisodeUtils.createProgressDialog(ctx,
                getString(R.string.authentication),
                getString(R.string.signing_in));
        mProgressDialog.show();
    }

    /**
     * Does nothing when showProgress never created a dialog, so failure paths can call it
     * unconditionally.
     */
    private void dismissProgress() {
        if (mProgressDialog != null) mProgressDialog.dismiss();
    }

    /**
     * Closes any progress dialog, then shows a short snackbar on the fragment's view.
     */
    private void showAuthFailure() {
        dismissProgress();
        Snackbar.make(requireView(), R.string.authentication_failed, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Swaps the panels and notifies AppContainer before checking the Firebase user. If that user
     * is null it logs an error and returns, skipping analytics, sync work and the post-sign-in
     * text. Otherwise the uid goes to the logger and the repository, WorkScheduler executes a sync
     * task and schedules a refresh task, and the post-sign-in view is filled in.
     */
    private void onSignedIn(SignInProvider signInProvider) {
        dismissProgress();
        mSignInRequiredView.setVisibility(View.GONE);
        mSignedInView.setVisibility(View.VISIBLE);

        Context ctx = requireContext();

        AppContainer.getInstance(ctx).onUserSignedIn();

        PodcastRepository repository = RepositoryProvider.getInstance().getPodcastRepository(ctx);

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null) {
            Logger.error("PodcastGuru", "NULL Firebase user after authentication!");
            return;
        }

        switch (signInProvider) {
            case google:
                Analytics.logSignIn(ctx, "Google Account");
                break;
            case apple:
                Analytics.logSignIn(ctx, "Apple Sign In");
                break;
        }

        Logger.setUserId(firebaseUser.getUid());

        new WorkScheduler().buildSyncTask(ctx).execute();
        new WorkScheduler().buildRefreshTask(ctx).schedule();

        repository.setUserId(firebaseUser.getUid());

        updatePostSignInView();
    }

    /**
     * Re-reads VIP status from the repository on each call and rewires the continue button. VIP
     * users get the cloud-sync message (or blank text when not started for sync) and a button that
     * notifies the host activity; others get the not-VIP message and a button that opens
     * BecomeVipActivity. Called from onSignedIn and from the sync-status observer.
     */
    private void updatePostSignInView() {
        TextView postSignInMessage = mSignedInView.findViewById(R.id.post_sign_in_message);

        PodcastRepository repository = RepositoryProvider.getInstance().getPodcastRepository(requireContext());
        if (repository.isVip()) {
            if (mStartedForCloudSync) {
                postSignInMessage.setText(R.string.enjoy_cloud_sync);
            } else {
                postSignInMessage.setText("");
            }

            mContinueButton.setText(R.string.button_continue);
            mContinueButton.setOnClickListener(this::onContinueClicked);
        } else {
            postSignInMessage.setText(R.string.not_vip);
            mContinueButton.setText(R.string.upgrade_to_vip);
            mContinueButton.setOnClickListener(this::openBecomeVip);
        }
    }

    /**
     * Firebase returns a pending task only while an earlier provider flow is unresolved, and null
     * otherwise. A success counts as Apple sign-in; a collision retries as a plain sign-in with
     * the credential carried by the exception; any other failure shows the snackbar.
     */
    private void checkPendingAppleSignIn() {
        Task<AuthResult> pendingAuthResultTask = mAuth.getPendingAuthResult();
        if (pendingAuthResultTask != null) {
            // We have a pending auth result, check the success/failure state.
            pendingAuthResultTask
                    .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                        @Override
                        public void onSuccess(AuthResult authResult) {
                            Logger.debug("PodcastGuru", "checkPending:onSuccess:" + authResult);
                            onSignedIn(SignInProvider.apple);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // A collision means the Apple account already belongs to another
                            // Firebase user; signing in with the updated credential switches to
                            // that user.
                            if (e instanceof FirebaseAuthUserCollisionException) {
                                AuthCredential credential = ((FirebaseAuthUserCollisionException) e).getUpdatedCredential();
                                showProgress();
                                signInWithCredential(credential, SignInProvider.apple);
                            } else {
                                Logger.logException("PodcastGuru", "Apple Sign In checkPending:onFailure", e);
                                showAuthFailure();
                            }
                        }
                    });
        }
    }

    /**
     * Sends the device language as the locale parameter, e.g. "en" for English. An anonymous user
     * links the Apple account and falls back to signing in with the updated credential on a
     * collision. A signed-out or non-anonymous user signs in directly, where any failure shows the
     * snackbar.
     */
    private void startAppleSignIn() {
        OAuthProvider.Builder provider = OAuthProvider.newBuilder("apple.com");
        provider.addCustomParameter("locale", Locale.getDefault().getLanguage());

        Task<AuthResult> authResultTask;
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null && user.isAnonymous()) {
            authResultTask = user.startActivityForLinkWithProvider(requireActivity(), provider.build());
            authResultTask.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        onSignedIn(SignInProvider.apple);
                    } else {
                        Exception exception = task.getException();
                        if (exception instanceof FirebaseAuthUserCollisionException) {
                            FirebaseAuthUserCollisionException collision = (FirebaseAuthUserCollisionException) exception;
                            showProgress();
                            AuthCredential credential = collision.getUpdatedCredential();
                            signInWithCredential(credential, SignInProvider.apple);
                        } else {
                            Logger.logException("PodcastGuru", "Apple Sign In link failed", exception);
                            showAuthFailure();
                        }
                    }
                }
            });
        } else {
            authResultTask = mAuth.startActivityForSignInWithProvider(requireActivity(), provider.build());
            authResultTask.addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                @Override
                public void onSuccess(AuthResult authResult) {
                    onSignedIn(SignInProvider.apple);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    Logger.logException("PodcastGuru", "Apple Sign In link failed", exception);
                    showAuthFailure();
                }
            });
        }

    }

    /**
     * Host activities implement this to learn that a signed-in VIP user pressed continue; with any
     * other host the button does nothing.
     */
    public interface SignInCallback {
        void onContinue();
    }

    private void onContinueClicked(View v) {
        FragmentActivity activity = getActivity();
        if (activity instanceof SignInCallback) {
            ((SignInCallback) activity).onContinue();
        }
    }

    /**
     * The result comes back to onActivityResult under RC_SIGN_IN.
     */
    private void startGoogleSignIn(View v) {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void openBecomeVip(View v) {
        Intent intent = new Intent(requireContext(), BecomeVipActivity.class);
        startActivity(intent);
    }

    /**
     * Drops the result when the fragment is no longer attached, because onSignedIn and
     * showAuthFailure need its context and view.
     */
    private void onSignInWithCredentialComplete(SignInProvider signInProvider, Task<AuthResult> task) {
        if (getContext() == null) return;  // Fragment not attached

        if (task.isSuccessful()) {
            Logger.debug("PodcastGuru", "signInWithCredential:success");
            onSignedIn(signInProvider);
        } else {
            Logger.warn("PodcastGuru", "signInWithCredential:failure", task.getException());
            showAuthFailure();
        }
    }

    /**
     * On a link failure the same Google credential is used for a plain sign-in, which replaces the
     * anonymous user. The progress dialog stays up until that sign-in completes.
     */
    private void onLinkWithCredentialComplete(AuthCredential credential, GoogleSignInAccount account, Task<AuthResult> task) {
        if (task.isSuccessful()) {
            Logger.debug("PodcastGuru", "linkWithCredential:success");
            if (getContext() == null) return;  // Fragment not attached
            onSignedIn(SignInProvider.google);
        } else {
            Logger.warn("PodcastGuru", "linkWithCredential:failure", task.getException());

            // Linking failed, sign in with the Google credential instead.
            signInWithCredential(credential, SignInProvider.google);

            Logger.debug("PodcastGuru", "firebaseAuthWithGoogle:" + account.getId());
        }
    }
}
