// Stand-in for Firebase Auth's OAuthProvider: names an OAuth provider (e.g. "apple.com") for a local sign-in.
package com.google.firebase.auth;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OAuthProvider {
    final String providerId;
    final Map<String, String> customParameters;

    OAuthProvider(String providerId, Map<String, String> customParameters) {
        this.providerId = providerId;
        this.customParameters = customParameters;
    }

    public String getProviderId() {
        return providerId;
    }

    public static Builder newBuilder(String providerId) {
        return new Builder(providerId);
    }

    public static class Builder {
        private final String providerId;
        private final Map<String, String> customParameters = new LinkedHashMap<>();

        Builder(String providerId) {
            this.providerId = providerId;
        }

        public Builder addCustomParameter(String key, String value) {
            customParameters.put(key, value);
            return this;
        }

        /**
         * Scopes are dropped here, and FirebaseAuth.providerCredential reads only the provider id,
         * so custom parameters change nothing either.
         */
        public Builder setScopes(List<String> scopes) {
            return this;
        }

        public OAuthProvider build() {
            return new OAuthProvider(providerId, customParameters);
        }
    }
}
