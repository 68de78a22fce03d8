package ai.belmetor.library.model.v3Session;

import ai.belmetor.library.sessionV3.providers.SessionUserDataProvider;
import ai.belmetor.library.user.UserIdentity;

import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable user snapshot for a session; appendToMap writes it into a payload map under short
 * keys.
 */
public final class SessionUserData {

    public static final Companion Companion = new Companion(null);

    private final String uuid;
    private final String userName;
    private final String userEmail;
    private final String customAttributes;
    private final boolean usersPageEnabled;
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
     * Only the exact strings "[]" and "{}" count as empty, so "[ ]" with a space is still written.
     */
    private final boolean isEmptyJson(String str) {
        return Intrinsics.areEqual(str, "[]") || Intrinsics.areEqual(str, "{}");
    }

    /**
     * Argument order is uuid, name, email, custom attributes, users-page flag, events. Custom
     * attributes come before events. Only uuid must be non-null, or this throws
     * NullPointerException.
     */
    public SessionUserData(String str, String str2, String str3, String str4, boolean z, String str5) {
        str.getClass();
        this.uuid = str;
        this.userName = str2;
        this.userEmail = str3;
        this.customAttributes = str4;
        this.usersPageEnabled = z;
        this.userEvents = str5;
    }

    /**
     * Called only after appendToMap has checked customAttributes for null, so the check here does
     * not throw.
     */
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
     * uu is always written. uem and un are left out when null or empty. ue and ca are left out
     * when null, "[]" or "{}". The same map is returned for chaining.
     */
    public Map appendToMap(Map map) {
        map.getClass();
        map.put("uu", this.uuid);
        CharSequence charSequence = this.userEmail;
        Object obj = (charSequence == null || charSequence.length() == 0) ? null : this.userEmail;
        if (obj != null) {
            map.put("uem", this.userEmail);
        }
        CharSequence charSequence2 = this.userName;
        Object obj2 = (charSequence2 == null || charSequence2.length() == 0) ? null : this.userName;
        if (obj2 != null) {
            map.put("un", this.userName);
        }
        String str = this.userEvents;
        Object obj3 = str != null ? isEmptyJson(str) ? null : str : null;
        if (obj3 != null) {
            putUserEvents(map);
        }
        String str2 = this.customAttributes;
        Object obj4 = str2 != null ? isEmptyJson(str2) ? null : str2 : null;
        if (obj4 != null) {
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
        // Hashes the same six fields that equals compares; a null string adds 0 and the flag adds
        // 1 or 0.
        int iHashCode = this.uuid.hashCode() * 31;
        String str = this.userName;
        int iHashCode2 = (iHashCode + (str == null ? 0 : str.hashCode())) * 31;
        String str2 = this.userEmail;
        int iHashCode3 = (iHashCode2 + (str2 == null ? 0 : str2.hashCode())) * 31;
        String str3 = this.customAttributes;
        int iHashCode4 = (iHashCode3 + (str3 == null ? 0 : str3.hashCode())) * 31;
        boolean z = this.usersPageEnabled;
        int i = z ? 1 : 0;
        if (i != 0) {
            i = 1;
        }
        int i2 = (iHashCode4 + i) * 31;
        String str4 = this.userEvents;
        return i2 + (str4 != null ? str4.hashCode() : 0);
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
         * Events and custom attributes are stored as the provider's serialized strings; the
         * users-page flag is read from the provider, not from UserIdentity.
         */
        public final SessionUserData fromProvider(SessionUserDataProvider provider) {
            provider.getClass();
            UserIdentity userIdentityC = provider.getUserIdentity();
            String uuid = userIdentityC.getUuid();
            String userName = userIdentityC.getUserName();
            String userEmail = userIdentityC.getUserEmail();
            boolean usersPageEnabled = provider.isUsersPageEnabled();
            String userEvents = provider.serialize(provider.getUserEvents());
            String customAttributes = provider.serialize(provider.getCustomAttributes());
            return new SessionUserData(uuid, userName, userEmail, customAttributes, usersPageEnabled, userEvents);
        }
    }
}
