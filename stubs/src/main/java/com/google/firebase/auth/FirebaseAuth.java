// Stand-in for Firebase Auth's FirebaseAuth: signs in anonymous, e-mail and provider users held in memory on this device.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps every user in an in-memory list and signs them in on this device without any network call,
 * so unlike Firebase Auth nothing survives a process restart.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final List<FirebaseUser> users = new ArrayList<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public Task<AuthResult> signInAnonymously() {
        synchronized (this) {
            if (currentUser != null && currentUser.isAnonymous()) {
                return Tasks.forResult(new AuthResult(currentUser, null));
            }
        }
        FirebaseUser user = newUser();
        return signedIn(user, null);
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        AuthCredential credential = EmailAuthProvider.getCredential(email, password);
        if (findOwner(credential) != null) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account.", null));
        }
        // Weak passwords fail with a plain FirebaseAuthException, not Firebase's
        // FirebaseAuthWeakPasswordException, and the e-mail format is never checked.
        if (password == null || password.length() < 6) {
            return Tasks.forException(new FirebaseAuthException("ERROR_WEAK_PASSWORD", "The password must be 6 characters long or more."));
        }
        FirebaseUser user = newUser();
        synchronized (this) {
            user.credentials.add(credential);
        }
        return signedIn(user, credential);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signInWithCredential(EmailAuthProvider.getCredential(email, password));
    }

    /** E-mail credentials must match a held user; provider credentials sign in their user, creating it on first use. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Google tokens are taken as accounts unchecked, and e-mail failures give a plain
        // FirebaseAuthException instead of Firebase's invalid-user or invalid-credentials
        // subclasses.
        FirebaseUser owner = findOwner(credential);
        if (owner == null) {
            if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider)) {
                return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record for this email."));
            }
            owner = newUser();
            synchronized (this) {
                owner.credentials.add(credential);
            }
        } else if (!accepts(credential)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is invalid."));
        }
        return signedIn(owner, credential);
    }

    /**
     * No sign-in screen is shown and the activity is ignored; since providerCredential always uses
     * the account "local", each provider maps to one local user.
     */
    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        return signInWithCredential(providerCredential(provider));
    }

    /**
     * Always null here.
     */
    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    /**
     * Sends nothing; it only checks that an e-mail user exists.
     */
    public Task<Void> sendPasswordResetEmail(String email) {
        if (findOwner(EmailAuthProvider.getCredential(email, null)) == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record for this email."));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccessToken(String accessToken) {
        return Tasks.forResult(null);
    }

    public void signOut() {
        synchronized (this) {
            currentUser = null;
        }
        notifyListeners();
    }

    static OAuthCredential providerCredential(OAuthProvider provider) {
        return new OAuthCredential(provider.providerId, "local", UUID.randomUUID().toString());
    }

    synchronized FirebaseUser findOwner(AuthCredential credential) {
        for (FirebaseUser user : users) {
            for (AuthCredential held : user.credentials) {
                if (held.provider.equals(credential.provider) && Objects.equals(held.account, credential.account)) {
                    return user;
                }
            }
        }
        return null;
    }

    synchronized boolean accepts(AuthCredential credential) {
        FirebaseUser owner = findOwner(credential);
        if (owner == null) {
            return false;
        }
        for (AuthCredential held : owner.credentials) {
            if (held.provider.equals(credential.provider) && Objects.equals(held.account, credential.account)) {
                return held.secret == null || held.secret.equals(credential.secret);
            }
        }
        return false;
    }

    Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        FirebaseUser owner = findOwner(credential);
        if (owner != null) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE",
                    "This credential is already associated with a different user account.", credential));
        }
        synchronized (this) {
            user.credentials.add(credential);
        }
        notifyListeners();
        return Tasks.forResult(new AuthResult(user, credential));
    }

    private synchronized FirebaseUser newUser() {
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28));
        users.add(user);
        return user;
    }

    private Task<AuthResult> signedIn(FirebaseUser user, AuthCredential credential) {
        synchronized (this) {
            currentUser = user;
        }
        notifyListeners();
        return Tasks.forResult(new AuthResult(user, credential));
    }

    private void notifyListeners() {
        Handler handler = new Handler(Looper.getMainLooper());
        for (AuthStateListener listener : listeners) {
            handler.post(() -> listener.onAuthStateChanged(this));
        }
    }
}
