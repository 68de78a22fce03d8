/*
 * Base fragment that signs users in through Firebase Auth with Google, Apple or an email screen.
 * onViewCreated must run before any sign-in method: it sets auth, builds the Google client and
 * resumes an Apple sign-in left pending. Each route marks auth as pending in telemetry and ends in
 * onSignInSucceeded or onSignInFailed, overridable hooks that report the result and close the
 * shared progress dialog. For an anonymous user, Google and Apple try to link the new credential
 * to that user first. If the link fails, or the credential collides with another account, the code
 * signs in with the credential instead.
 */
package com.dranerex.podcastguru.fragment.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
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
import com.dranerex.podcastguru.activity.profile.EmailSignInActivity;
import com.dranerex.podcastguru.fragment.base.BaseFragment;

import java.util.Locale;

import unnamed.AccountDeleter;
import unnamed.DebugLogger;
import unnamed.FirebaseAuthHelper;
import unnamed.PodcastHelper;
import unnamed.PodcastTelemetry;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

public class BaseSignInFragment extends BaseFragment {

    /**
     * Set in onViewCreated; methods that use it must not run before then.
     */
    public FirebaseAuth auth;
    public GoogleSignInClient googleClient;
    /**
     * Only the most recently created dialog is tracked, because showProgressDialog overwrites this
     * reference before showing.
     */
    public ProgressDialog progressDialog;

    /**
     * Created in a field initializer because the Activity Result API requires launchers to be
     * registered before the fragment is created.
     */
    public final ActivityResultLauncher googleSignInLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                    try {
                        // getResult throws ApiException when the Google flow is cancelled or
                        // fails, which routes to onSignInFailed.
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                        showAuthenticationProgress();
                        // An anonymous user has the Google account linked to it. Anyone else gets
                        // a plain Firebase sign-in with the Google ID token.
                        if (FirebaseAuthHelper.isAnonymousUser()) {
                            linkWithGoogle(account);
                        } else {
                            AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
                            signInWithCredential(credential, AccountDeleter.SignInProvider.google);
                        }
                    } catch (ApiException e) {
                        DebugLogger.warn("PodcastGuru", "Google sign in failed", e);
                        onSignInFailed();
                    }
                }
            });

    public final ActivityResultLauncher emailSignInLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only RESULT_OK counts as success. No credential is passed because the email
                    // activity performed the sign-in itself.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        onSignInSucceeded(AccountDeleter.SignInProvider.email, null);
                    } else {
                        onSignInFailed();
                    }
                }
            });

    /**
     * The Firebase task is passed through telemetry, and the returned task is the one observed. If
     * the fragment has lost its context, the result is dropped without calling either hook.
     */
    public final void signInWithCredential(AuthCredential credential, AccountDeleter.SignInProvider provider) {
        PodcastTelemetry.getInstance().onSignInTask(auth.signInWithCredential(credential), provider.name()).addOnCompleteListener(
                task -> {
                    if (getContext() == null) {
                        // activity and fragment are no longer valid
                        return;
                    }
                    if (task.isSuccessful()) {
                        DebugLogger.debug("PodcastGuru", "signInWithCredential:success");
                        AuthResult result = (AuthResult) task.getResult();
                        onSignInSucceeded(provider, result.getCredential());
                    } else {
                        DebugLogger.warn("PodcastGuru", "signInWithCredential:failure", task.getException());
                        onSignInFailed();
                    }
                });
    }

    /**
     * Requires a current Firebase user, which the caller ensures by checking for an anonymous
     * user.
     */
    public final void linkWithGoogle(GoogleSignInAccount acct) {
        DebugLogger.debug("PodcastGuru", "firebaseLinkWithGoogle:" + acct.getId());
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);

        PodcastTelemetry.getInstance().onSignInTask(auth.getCurrentUser().linkWithCredential(credential), "google").addOnCompleteListener(
                task -> {
                    if (task.isSuccessful()) {
                        DebugLogger.debug("PodcastGuru", "linkWithCredential:success");
                        // The detached check applies only on success; the failure branch relies on
                        // the same check inside signInWithCredential.
                        if (getContext() == null) {
                            // activity and fragment are no longer valid
                            return;
                        }
                        AuthResult result = (AuthResult) task.getResult();
                        onSignInSucceeded(AccountDeleter.SignInProvider.google, result.getCredential());
                    } else {
                        DebugLogger.warn("PodcastGuru", "linkWithCredential:failure", task.getException());
                        // If linking fails, for example because the Google account already belongs
                        // to another user, the code signs in with the same credential instead.
                        // This replaces the anonymous user.
                        signInWithCredential(credential, AccountDeleter.SignInProvider.google);
                        DebugLogger.debug("PodcastGuru", "firebaseAuthWithGoogle:" + acct.getId());
                    }
                });
    }

    public void dismissProgress() {
        // Null until a progress dialog has been shown at least once.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void onSignInFailed() {
        // A null provider name reports a failed result to telemetry.
        PodcastTelemetry.getInstance().onAuthResult(null);
        dismissProgress();
        if (getView() != null) {
            // The snackbar is skipped when the view is gone, but telemetry and the dialog are
            // still handled.
            Snackbar.make(getView(), R.string.authentication_failed, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Subclasses extend this hook. The credential is null for email sign-in.
     */
    public void onSignInSucceeded(AccountDeleter.SignInProvider provider, AuthCredential credential) {
        PodcastTelemetry.getInstance().onAuthResult(provider.name());
        dismissProgress();
    }

    public final void checkPendingAppleSignIn() {
        // Firebase returns a pending result when an earlier Apple provider flow is still in
        // progress after the activity was recreated. If there is none, nothing happens.
        Task<AuthResult> pendingResultTask = auth.getPendingAuthResult();
        if (pendingResultTask != null) {
            PodcastTelemetry.getInstance().markAuthPending();
            PodcastTelemetry.getInstance().onSignInTask(pendingResultTask, "apple")
                    .addOnSuccessListener(
                            new OnSuccessListener<AuthResult>() {
                                @Override
                                public void onSuccess(AuthResult authResult) {
                                    DebugLogger.debug("PodcastGuru", "checkPending:onSuccess:" + authResult);
                                    onSignInSucceeded(AccountDeleter.SignInProvider.apple, authResult.getCredential());
                                }
                            })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    // A collision means the Apple account already has its own
                                    // user, so the updated credential from the exception is used
                                    // for a normal sign-in.
                                    if (e instanceof FirebaseAuthUserCollisionException) {
                                        // The Apple credential belongs to another user: sign in with it instead.
                                        AuthCredential credential = ((FirebaseAuthUserCollisionException) e).getUpdatedCredential();
                                        showAuthenticationProgress();
                                        signInWithCredential(credential, AccountDeleter.SignInProvider.apple);
                                    } else {
                                        DebugLogger.error("PodcastGuru", "Apple Sign In checkPending:onFailure", e);
                                        onSignInFailed();
                                    }
                                }
                            });
        }
    }

    public final void initGoogleClient() {
        // The ID token request, using the web client id, is what makes account.getIdToken() usable
        // with GoogleAuthProvider.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        googleClient = GoogleSignIn.getClient(requireContext(), gso);
    }

    public void showProgressById(int titleId, int msgId) {
        Context context = getContext();
        // With no context the request is silently ignored, and no dialog is created.
        if (context == null) return;
        showProgressDialog(context, context.getString(titleId), context.getString(msgId));
    }

    public final void showProgressDialog(Context context, String title, String msg) {
        // Replaces any earlier reference without dismissing that dialog.
        progressDialog = PodcastHelper.createProgressDialog(context, title, msg);
        progressDialog.show();
    }

    public void showProgress(String title, String msg) {
        Context context = getContext();
        if (context == null) return;
        showProgressDialog(context, title, msg);
    }

    public final void showAuthenticationProgress() {
        showProgress(getString(R.string.authentication),
                getString(R.string.signing_in));
    }

    /**
     * Marks auth as pending, then starts the Firebase Apple web flow. Results arrive through the
     * listeners here, or through checkPendingAppleSignIn if the activity was recreated.
     */
    public void signInWithApple() {
        PodcastTelemetry.getInstance().markAuthPending();
        OAuthProvider.Builder provider = OAuthProvider.newBuilder("apple.com");
        // Localize the Apple authentication screen in the
        // current preferred language.
        Locale locale = Locale.getDefault();
        // Passes only the language code, so a default locale of fr_FR sends "fr".
        provider.addCustomParameter("locale", locale.getLanguage());

        FirebaseUser currentUser = auth.getCurrentUser();
        // An anonymous user links Apple to the same user. Only this branch falls back to a plain
        // sign-in on a collision.
        if (currentUser != null && currentUser.isAnonymous()) {
            // Anonymous user: link the Apple account to it.
            PodcastTelemetry.getInstance().onSignInTask(currentUser.startActivityForLinkWithProvider(requireActivity(), provider.build()), "apple")
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // Apple account successfully linked to the existing Firebase user.
                                onSignInSucceeded(AccountDeleter.SignInProvider.apple, task.getResult().getCredential());
                            } else {
                                Exception e = task.getException();
                                if (e instanceof FirebaseAuthUserCollisionException) {
                                    // The Apple credential belongs to another user: sign in with it instead.
                                    AuthCredential credential = ((FirebaseAuthUserCollisionException) e).getUpdatedCredential();
                                    showAuthenticationProgress();
                                    signInWithCredential(credential, AccountDeleter.SignInProvider.apple);
                                } else {
                                    DebugLogger.error("PodcastGuru", "Apple Sign In link failed", e);
                                    onSignInFailed();
                                }
                            }
                        }
                    });
        } else {
            // A signed-out or non-anonymous user gets a direct sign-in, and any failure is
            // reported as a failure.
            PodcastTelemetry.getInstance().onSignInTask(auth.startActivityForSignInWithProvider(requireActivity(), provider.build()), "apple")
                    .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                        @Override
                        public void onSuccess(AuthResult authResult) {
                            // User is signed in.
                            onSignInSucceeded(AccountDeleter.SignInProvider.apple, authResult.getCredential());
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            DebugLogger.error("PodcastGuru", "Apple Sign In link failed", e);
                            onSignInFailed();
                        }
                    });
        }
    }

    public void signInWithEmail() {
        PodcastTelemetry.getInstance().markAuthPending();

        Intent signInIntent = new Intent(requireContext(), EmailSignInActivity.class);
        // The result is handled by emailSignInLauncher.
        emailSignInLauncher.launch(signInIntent);
    }

    public void signInWithGoogle() {
        PodcastTelemetry.getInstance().markAuthPending();

        FirebaseUser currentUser = auth.getCurrentUser();
        // A signed-in, non-anonymous user with a cached Google account is first reauthenticated
        // silently with that account's ID token.
        if (currentUser != null && !currentUser.isAnonymous()) {
            GoogleSignInAccount lastUserAccount = GoogleSignIn.getLastSignedInAccount(requireContext());
            if (lastUserAccount != null) {
                final AuthCredential credential = GoogleAuthProvider.getCredential(lastUserAccount.getIdToken(), null);
                currentUser.reauthenticate(credential).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            DebugLogger.debug("PodcastGuru", "Google reauthenticate:success");
                            onSignInSucceeded(AccountDeleter.SignInProvider.google, credential);
                        } else {
                            DebugLogger.error("PodcastGuru", "Google reauthenticate:failure", task.getException());
                            // If reauthentication fails for any reason, the code falls back to the
                            // full Google account chooser.
                            Intent signInIntent = googleClient.getSignInIntent();
                            googleSignInLauncher.launch(signInIntent);
                        }
                    }
                });
                // The return prevents the chooser from launching while reauthentication is still
                // running.
                return;
            }
        }

        // Reached when the user is signed out, anonymous, or has no cached Google account.
        Intent signInIntent = googleClient.getSignInIntent();
        googleSignInLauncher.launch(signInIntent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // auth and googleClient must exist before the pending Apple check and before any sign-in
        // button can call signInWithGoogle.
        auth = FirebaseAuth.getInstance();
        initGoogleClient();
        checkPendingAppleSignIn();
    }
}
