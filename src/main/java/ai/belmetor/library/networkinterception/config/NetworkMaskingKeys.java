/*
 * Holds fixed key sets used as masking defaults: the excluded query keys that seed sanitization,
 * empty header and query sets for auto-masking, and a list of sensitive key names. The static
 * block fills the three fields once when the class loads, so their getters return the same
 * instances on every call.
 */
package ai.belmetor.library.networkinterception.config;

import kotlin.collections.SetsKt;
import java.util.Set;

public abstract class NetworkMaskingKeys {

    /**
     * Used both as the provider's stored default for sanitization query params and as the parser's
     * fallback when ibg_query_keys is absent.
     */
    private static final Set excludedKeys;

    private static final Set emptyHeaderKeys;

    private static final Set emptyQueryKeys;

    public static final Set getEmptyHeaderKeys() {
        return emptyHeaderKeys;
    }

    /**
     * Unlike the other getters, this calls SetsKt.setOf on every invocation instead of returning a static
     * field.
     */
    public static final Set getSensitiveKeys() {
        return SetsKt.setOf(new String[] { "Authorization", "authorization_token",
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
        excludedKeys = SetsKt.setOf(new String[] { "application_token", "uuid" });
        emptyHeaderKeys = SetsKt.emptySet();
        emptyQueryKeys = SetsKt.emptySet();
    }
}
