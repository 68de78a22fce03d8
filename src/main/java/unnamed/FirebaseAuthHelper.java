/*
 * Wraps Firebase Authentication. signInAnonymously starts an anonymous sign-in, and when Firebase
 * reports completion it saves or clears the user id in app settings and starts app initialization.
 * The other methods read the current user or a given FirebaseUser. They fall back from the
 * account's own display name or photo to those of its linked providers, and return null when
 * nobody is signed in or nothing is found.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

import java.util.Iterator;

public abstract class FirebaseAuthHelper {
    /**
     * Runs on sign-in completion. On failure the stored user id is cleared so no stale id remains.
     * On success the uid is saved first; then the billing VIP state is reset, the remote logger is
     * set up with that uid on first run only, and an Initializer is started.
     */
    private static void onAnonymousSignInComplete(Context context, Task task) {
        if (!task.isSuccessful()) {
            DebugLogger.error("PodcastGuru", "Anonymous sign-in failure", task.getException());
            AppComponents.getInstance().getSettings(context).clearUserId();
            return;
        }
        DebugLogger.debug("PodcastGuru", "signInAnonymously:success");
        PodcastSettings settings = AppComponents.getInstance().getSettings(context);
        String uid = ((AuthResult) task.getResult()).getUser().getUid();
        settings.setUserId(uid);
        BillingManager.getInstance(context).resetBackendVip();
        if (AppComponents.getInstance().getSettings(context).isFirstRun()) {
            DebugLogger.configure(AppConfig.getRemoteLoggerEndpoint(), AppConfig.getPgGcfApiKey(), uid);
        }
        new Initializer().with(context).start();
    }

    /**
     * Returns at once; the outcome arrives later through the listener, which passes the same
     * context on.
     */
    public static void signInAnonymously(final Context context) {
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(new OnCompleteListener() {
            @Override
            public final void onComplete(Task task) {
                FirebaseAuthHelper.onAnonymousSignInComplete(context, task);
            }
        });
    }

    public static String getUserDisplayName(FirebaseUser firebaseUser) {
        String displayName = firebaseUser.getDisplayName();
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        }
        // With no display name of its own, the user's name is the first non-empty provider name in
        // getProviderData order, or null if every one is empty.
        Iterator<? extends UserInfo> it = firebaseUser.getProviderData().iterator();
        while (it.hasNext()) {
            String providerDisplayName = it.next().getDisplayName();
            if (!TextUtils.isEmpty(providerDisplayName)) {
                return providerDisplayName;
            }
        }
        return null;
    }

    public static String getCurrentUserEmail() {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null) {
            return null;
        }
        return currentUser.getEmail();
    }

    public static Uri getUserPhotoUrl(FirebaseUser firebaseUser) {
        Uri photoUrl = firebaseUser.getPhotoUrl();
        if (photoUrl != null) {
            return photoUrl;
        }
        // Same fallback as for the display name, except that any non-null provider photo Uri is
        // accepted.
        Iterator<? extends UserInfo> it = firebaseUser.getProviderData().iterator();
        while (it.hasNext()) {
            Uri providerPhotoUrl = it.next().getPhotoUrl();
            if (providerPhotoUrl != null) {
                return providerPhotoUrl;
            }
        }
        return null;
    }

    public static String getCurrentUserId() {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null) {
            return null;
        }
        return currentUser.getUid();
    }

    public static boolean isNonAnonymousUser() {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // True only for a signed-in user who is not anonymous; with nobody signed in, both this
        // and isAnonymousUser return false.
        return (currentUser == null || currentUser.isAnonymous()) ? false : true;
    }

    public static boolean isAnonymousUser() {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        return currentUser != null && currentUser.isAnonymous();
    }
}
