// Stand-in for Firebase Auth's AuthCredential: the proof a provider gives for one account, checked locally.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String account;
    final String secret;

    AuthCredential(String provider, String account, String secret) {
        this.provider = provider;
        this.account = account;
        this.secret = secret;
    }

    public String getProvider() {
        return provider;
    }
}
