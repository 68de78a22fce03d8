/*
 * Holds an immutable user id, name and email. It has value equality over all three fields and a
 * hashCode built from the same fields, so instances can be compared or used as map keys.
 */
package ai.belmetor.library.user;

import kotlin.jvm.internal.Intrinsics;


public final class UserIdentity {
    private final String uuid;
    private final String userName;
    private final String userEmail;

    public UserIdentity(String uuid, String userName, String userEmail) {
        this.uuid = uuid;
        this.userName = userName;
        this.userEmail = userEmail;
    }

    public final String getUserEmail() {
        return userEmail;
    }

    public final String getUserName() {
        return userName;
    }

    public final String getUuid() {
        return uuid;
    }

    /**
     * Two identities are equal only when uuid, userName and userEmail all satisfy Intrinsics.areEqual pairwise.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UserIdentity)) {
            return false;
        }
        UserIdentity identity = (UserIdentity) other;
        if (!Intrinsics.areEqual(uuid, identity.uuid)) {
            return false;
        }
        if (!Intrinsics.areEqual(userName, identity.userName)) {
            return false;
        }
        if (!Intrinsics.areEqual(userEmail, identity.userEmail)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // uuid is hashed with no null check, so hashCode needs a non-null uuid, while a null name
        // or email adds 0; with both null the result is uuid.hashCode() * 961.
        int result = uuid.hashCode() * 31;
        result = (result + (userName == null ? 0 : userName.hashCode())) * 31;
        return result + (userEmail != null ? userEmail.hashCode() : 0);
    }

    @Override
    public String toString() {
        // All three fields are printed, and a null field appears as the text null.
        return "UserIdentity(uuid=" + uuid + ", userName=" + userName + ", userEmail=" + userEmail + ")";
    }
}
