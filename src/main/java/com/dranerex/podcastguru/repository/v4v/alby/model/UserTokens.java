/*
 * Holds access and refresh tokens plus the access token's expiry, and tells whether the access
 * token is still usable.
 */
package com.dranerex.podcastguru.repository.v4v.alby.model;

import android.text.TextUtils;

public class UserTokens {
    private String mAccessToken;
    private String mRefreshToken;
    private long mAccessTokenExpirationTime;

    public UserTokens(String accessToken, String refreshToken,
                      long accessTokenExpirationTime) {
        mAccessToken = accessToken;
        mRefreshToken = refreshToken;
        mAccessTokenExpirationTime = accessTokenExpirationTime;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    /**
     * Valid only for a non-empty token strictly before the expiry, read as epoch milliseconds;
     * e.g. expiry 5000 and now 5000 gives false.
     */
    public boolean isAccessTokenValid() {
        long now = System.currentTimeMillis();
        return !TextUtils.isEmpty(mAccessToken) && (now < mAccessTokenExpirationTime);
    }
}
