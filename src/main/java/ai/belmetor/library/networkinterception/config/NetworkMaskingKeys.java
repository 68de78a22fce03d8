package ai.belmetor.library.networkinterception.config;

import java.util.Set;

import unnamed.mc7;

/**
 * Holds the fixed key sets used as defaults by the network interception config code.
 */
public abstract class NetworkMaskingKeys {

    private static final Set excludedKeys;

    private static final Set emptyHeaderKeys;

    private static final Set emptyQueryKeys;

    public static final Set getEmptyHeaderKeys() {
        return emptyHeaderKeys;
    }

    /**
     * Unlike the other getters, this calls mc7.g on every invocation instead of returning a static
     * field.
     */
    public static final Set getSensitiveKeys() {
        return mc7.g(new String[] { "Authorization", "authorization_token",
                "auth_token", "auth", "access_token", "token", "oauth_token",
                "bearer_token", "refresh_token", "jwt_token", "jwt",
                "Username", "password", "pwd", "api_key", "apikey", "secret",
                "client_secret", "app_secret", "consumer_secret" });
    }

    public static final Set getEmptyQueryKeys() {
        return emptyQueryKeys;
    }

    public static final Set getExcludedKeys() {
        return excludedKeys;
    }

    static {
        // These keys are also the default sanitization query params, in both the parser and the
        // preferences provider.
        excludedKeys = mc7.g(new String[] { "application_token", "uuid" });
        emptyHeaderKeys = mc7.d();
        emptyQueryKeys = mc7.d();
    }
}
