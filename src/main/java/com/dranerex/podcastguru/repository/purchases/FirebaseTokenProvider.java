/*
 * Returns a Firebase ID token for PurchaseReporter only while the signed-in user matches the
 * expected identity. Any mismatch returns null, which deliver() maps to ACCOUNT_UNAVAILABLE.
 */
package com.dranerex.podcastguru.repository.purchases;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import unnamed.UserIdentity;

public final class FirebaseTokenProvider
        implements PurchaseReporter.TokenProvider {

    @Override
    public String fetchToken(UserIdentity expected,
                             boolean forceRefresh)
            throws ExecutionException, InterruptedException, TimeoutException {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (!isSameUser(user, expected)) {
            return null;
        }
        // Blocks for up to 20 seconds. A timeout propagates as TimeoutException and a failed task
        // as ExecutionException.
        GetTokenResult result = Tasks.await(
                user.getIdToken(forceRefresh), 20, TimeUnit.SECONDS);
        // The signed-in user may have changed while waiting for the token.
        user = FirebaseAuth.getInstance().getCurrentUser();
        if (!isSameUser(user, expected)) {
            return null;
        }
        // The token's own "sub" claim must also equal the expected user ID.
        Object subject = result.getClaims().get("sub");
        if (!expected.userId.equals(subject)) {
            return null;
        }
        return result.getToken();
    }

    public final boolean isSameUser(FirebaseUser user,
                                    UserIdentity expected) {
        // Fails for a null user, and for a user whose UID or anonymous flag differs from the
        // expected identity.
        return user != null &&
                expected.userId.equals(user.getUid()) &&
                expected.anonymous == user.isAnonymous();
    }
}
