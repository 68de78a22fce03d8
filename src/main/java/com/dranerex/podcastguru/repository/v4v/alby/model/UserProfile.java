/*
 * Immutable holder for a user's username, email and avatar URL, set once by the constructor and
 * returned unchanged by the getters, with no null or format checks.
 */
package com.dranerex.podcastguru.repository.v4v.alby.model;

public class UserProfile {
    private final String mUsername;
    private final String mEmail;
    private final String mAvatarUrl;

    public UserProfile(
            String username,
            String email,
            String avatarUrl) {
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
