/*
 * Holds an access token and a refresh token as immutable strings, readable through getters or the
 * public fields; neither value is checked.
 */
package unnamed;

/**
 * The user tokens Podchaser's requestAccessToken returns.
 */
public class TokenResponse {
    public final String accessToken;
    public final String refreshToken;

    public TokenResponse(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
