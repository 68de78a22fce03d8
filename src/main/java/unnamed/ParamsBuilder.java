/*
 * Mutable holder of a user's profile strings with getters and chainable setters. Each setter
 * stores its argument as given, null included, and returns this, as in new
 * ParamsBuilder().setUserId(id).setEmail(email). Fields never set stay null. The fields are also
 * public, so callers can assign them directly and bypass the setters.
 */
package unnamed;

public class ParamsBuilder {
    public String userId;
    public String displayName;
    public String email;
    public String informalName;
    public String profileImageUrl;
    public String username;
    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getUserId() {
        return userId;
    }

    public String getInformalName() {
        return informalName;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Returns this same instance, not a copy, so every chained call updates one object.
     */
    public ParamsBuilder setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public ParamsBuilder setEmail(String email) {
        this.email = email;
        return this;
    }

    public ParamsBuilder setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public ParamsBuilder setInformalName(String informalName) {
        this.informalName = informalName;
        return this;
    }

    public ParamsBuilder setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
        return this;
    }

    public ParamsBuilder setUsername(String username) {
        this.username = username;
        return this;
    }
}
