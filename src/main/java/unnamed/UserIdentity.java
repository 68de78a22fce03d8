/*
 * Builds a snapshot of the signed-in Firebase user, or returns EMPTY when no one is signed in,
 * choosing the first non-empty display name available.
 */
package unnamed;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public final class UserIdentity {
    /**
     * Holds an empty id and name with anonymous set to true, and is returned whenever there is no
     * current user.
     */
    public static final UserIdentity EMPTY = new UserIdentity("", "", true);

    public final String userId;
    public final String displayName;
    public final boolean anonymous;

    public UserIdentity(String userId, String displayName, boolean anonymous) {
        this.userId = userId;
        this.displayName = displayName;
        this.anonymous = anonymous;
    }

    public static UserIdentity fromCurrentUser() {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        if (currentUser == null) {
            return  EMPTY;
        }

        String displayName;

        // Anonymous users get a name built from their uid, and other users get their email. A null
        // or empty result falls back to the profile display name, then to the uid. Example: a
        // signed-in user with no email and no display name is shown by uid.
        if (currentUser.isAnonymous()) {
            displayName = "anonymous_" + currentUser.getUid();
        } else {
            displayName = currentUser.getEmail();
        }

        if (displayName == null || displayName.isEmpty()) {
            displayName = currentUser.getDisplayName();
        }

        if (displayName == null || displayName.isEmpty()) {
            displayName = currentUser.getUid();
        }

        return new UserIdentity(currentUser.getUid(), displayName, currentUser.isAnonymous());
    }
}
