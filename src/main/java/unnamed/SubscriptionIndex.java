package unnamed;

/**
 * Secret tokens and feed credentials by key (Podchaser tokens, podcast feed logins).
 */
public abstract class SubscriptionIndex {

    public static class TokenException extends RuntimeException {
        public TokenException(String message) {
            super(message);
        }
    }

    public abstract String getToken(String key);

    public abstract void setToken(String key, String value);

    public abstract void removeToken(String key);

    public static String buildKey(String username, String password) {
        return username + ":" + password;
    }

    /**
     * Splits credentials from buildKey into username and password; the password may hold ':'.
     */
    public static String[] parseCredentials(String credentials) {
        String[] parts = credentials.split(":", 2);
        return parts.length == 2 ? parts : new String[]{parts[0], ""};
    }
}
