// Stand-in for Firebase Auth's OAuthCredential: a credential from an OAuth provider (Apple), held locally.
package com.google.firebase.auth;

public class OAuthCredential extends AuthCredential {
    private final String accessToken;

    OAuthCredential(String provider, String account, String accessToken) {
        super(provider, account, null);
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
