package ai.belmetor.library.sessionV3.providers;

import ai.belmetor.library.user.UserIdentity;

/**
 * User data recorded on a v3 session.
 */
public interface SessionUserDataProvider {
    UserIdentity getUserIdentity();

    boolean isUsersPageEnabled();

    Object getUserEvents();

    Object getCustomAttributes();

    /**
     * Serializes user events or custom attributes for storage; null stays null.
     */
    String serialize(Object value);
}
