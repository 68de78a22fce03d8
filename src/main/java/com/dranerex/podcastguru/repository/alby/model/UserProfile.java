/*
 * Immutable holder for a username, email and avatar URL, set once by the constructor and read back
 * through getters.
 */
package com.dranerex.podcastguru.repository.alby.model;

public class UserProfile {

    private final String mUsername;
    private final String mEmail;
    private final String mAvatarUrl;

    /**
     * Stores each argument as given, without checks, so any value may be null.
     */
    public UserProfile(String username, String email, String avatarUrl) {
        mUsername = username;
        mEmail = email;
        mAvatarUrl = avatarUrl;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getUsername() {
        return mUsername;
    }

}
