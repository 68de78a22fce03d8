package unnamed;

/**
 * The OAuth settings of a wallet service: where to authorize, exchange tokens and read the user
 * profile, the app's redirect URI and its client id and secret.
 */
public class AlbyCredentials {
    public final String authUrl;
    public final String tokenUrl;
    public final String redirectUri;
    public final String userInfoUrl;
    public final String clientId;
    public final String clientSecret;

    public AlbyCredentials(String authUrl, String tokenUrl, String redirectUri, String userInfoUrl, String clientId, String clientSecret) {
        this.authUrl = authUrl;
        this.tokenUrl = tokenUrl;
        this.redirectUri = redirectUri;
        this.userInfoUrl = userInfoUrl;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public String getTokenUrl() {
        return tokenUrl;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public String getUserInfoUrl() {
        return userInfoUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
