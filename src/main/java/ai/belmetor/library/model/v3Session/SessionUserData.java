/*
 * Immutable snapshot of one user's identity plus two already-serialized collections, used to write
 * session user fields into a key-value map. Companion.fromProvider builds it by reading a
 * UserIdentity and serializing the provider's events and custom attributes through the provider.
 * appendToMap then copies into the caller's map only the fields that carry data. Only uuid must be
 * non-null, and equals and hashCode compare all six fields by value.
 */
package ai.belmetor.library.model.v3Session;

import ai.belmetor.library.sessionV3.providers.SessionUserDataProvider;
import ai.belmetor.library.user.UserIdentity;

import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SessionUserData {

    public static final Companion Companion = new Companion(null);

    /**
     * Required: the constructor throws NullPointerException when it is null, which is why
     * appendToMap writes it with no check and hashCode calls its hashCode directly.
     */
    private final String uuid;
    private final String userName;
    private final String userEmail;
    private final String customAttributes;
    private final boolean usersPageEnabled;
    /**
     * Like customAttributes, this holds the provider's serialized text as it stands, and
     * appendToMap treats a value of exactly "[]" or "{}" as empty.
     */
    private final String userEvents;
    public final String getUuid() {
        return this.uuid;
    }

    public final String getUserName() {
        return this.userName;
    }

    public final String getUserEmail() {
        return this.userEmail;
    }

    public final String getCustomAttributes() {
        return this.customAttributes;
    }

    public final boolean isUsersPageEnabled() {
        return this.usersPageEnabled;
    }

    public final String getUserEvents() {
        return this.userEvents;
    }

    /**
     * Matches only the exact two-character texts "[]" and "{}", so a serialized empty collection
     * with whitespace such as "[ ]" counts as data and is written to the map. Callers check for
     * null before calling.
     */
    private final boolean isEmptyJson(String json) {
        return Intrinsics.areEqual(json, "[]") || Intrinsics.areEqual(json, "{}");
    }

    public SessionUserData(String uuid, String userName, String userEmail, String customAttributes, boolean usersPageEnabled, String userEvents) {
        uuid.getClass();
        this.uuid = uuid;
        this.userName = userName;
        this.userEmail = userEmail;
        this.customAttributes = customAttributes;
        this.usersPageEnabled = usersPageEnabled;
        this.userEvents = userEvents;
    }

    private final void putCustomAttributes(Map map) {
        String customAttributes = this.customAttributes;
        customAttributes.getClass();
        map.put("ca", customAttributes);
    }

    private final Object putUserEvents(Map map) {
        String userEvents = this.userEvents;
        userEvents.getClass();
        return map.put("ue", userEvents);
    }

    /**
     * Writes into and returns the same map, so the caller's map is changed in place, and keys
     * whose value is omitted are left untouched rather than removed. Example: name "", email null,
     * events "[]" and attributes {"a":1} put only the "uu" and "ca" keys.
     */
    public Map appendToMap(Map map) {
        map.getClass();
        map.put("uu", this.uuid);
        CharSequence email = this.userEmail;
        // An empty email is treated like null, so the "uem" key appears only when there is at
        // least one character.
        Object nonEmptyEmail = (email == null || email.length() == 0) ? null : this.userEmail;
        if (nonEmptyEmail != null) {
            map.put("uem", this.userEmail);
        }
        CharSequence name = this.userName;
        Object nonEmptyName = (name == null || name.length() == 0) ? null : this.userName;
        if (nonEmptyName != null) {
            map.put("un", this.userName);
        }
        String events = this.userEvents;
        // Null, "[]" and "{}" all suppress the "ue" key, and anything else is written through
        // putUserEvents.
        Object nonEmptyEvents = events != null ? isEmptyJson(events) ? null : events : null;
        if (nonEmptyEvents != null) {
            putUserEvents(map);
        }
        String attributes = this.customAttributes;
        Object nonEmptyAttributes = attributes != null ? isEmptyJson(attributes) ? null : attributes : null;
        if (nonEmptyAttributes != null) {
            putCustomAttributes(map);
        }
        return map;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionUserData)) {
            return false;
        }
        SessionUserData sessionUserData = (SessionUserData) obj;
        if (!Intrinsics.areEqual(this.uuid, sessionUserData.uuid)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.userName, sessionUserData.userName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.userEmail, sessionUserData.userEmail)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.customAttributes, sessionUserData.customAttributes)) {
            return false;
        }
        if (this.usersPageEnabled != sessionUserData.usersPageEnabled) {
            return false;
        }
        return Intrinsics.areEqual(this.userEvents, sessionUserData.userEvents);
    }

    @Override
    public int hashCode() {
        // Folds the six fields with multiplier 31, counting a null string as 0 and the boolean as
        // 1 or 0, so equal objects get equal hashes.
        int iHashCode = this.uuid.hashCode() * 31;
        String name = this.userName;
        int iHashCode2 = (iHashCode + (name == null ? 0 : name.hashCode())) * 31;
        String email = this.userEmail;
        int iHashCode3 = (iHashCode2 + (email == null ? 0 : email.hashCode())) * 31;
        String attributes = this.customAttributes;
        int iHashCode4 = (iHashCode3 + (attributes == null ? 0 : attributes.hashCode())) * 31;
        boolean pageEnabled = this.usersPageEnabled;
        int pageEnabledHash = pageEnabled ? 1 : 0;
        if (pageEnabledHash != 0) {
            pageEnabledHash = 1;
        }
        int iHashCode5 = (iHashCode4 + pageEnabledHash) * 31;
        String events = this.userEvents;
        return iHashCode5 + (events != null ? events.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "SessionUserData(uuid=" + this.uuid + ", userName=" + this.userName + ", userEmail=" + this.userEmail + ", customAttributes=" + this.customAttributes + ", usersPageEnabled=" + this.usersPageEnabled + ", userEvents=" + this.userEvents + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Identity fields come from a single getUserIdentity call, and both collections go through
         * the same provider's serialize, so the stored strings are whatever it produces.
         */
        public final SessionUserData fromProvider(SessionUserDataProvider provider) {
            provider.getClass();
            UserIdentity userIdentity = provider.getUserIdentity();
            String uuid = userIdentity.getUuid();
            String userName = userIdentity.getUserName();
            String userEmail = userIdentity.getUserEmail();
            boolean usersPageEnabled = provider.isUsersPageEnabled();
            String userEvents = provider.serialize(provider.getUserEvents());
            String customAttributes = provider.serialize(provider.getCustomAttributes());
            // The constructor order is uuid, name, email, customAttributes, usersPageEnabled,
            // userEvents, so the two serialized strings sit in different positions, and swapping
            // them would write events under the "ca" key.
            return new SessionUserData(uuid, userName, userEmail, customAttributes, usersPageEnabled, userEvents);
        }
    }
}
