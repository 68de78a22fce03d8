/*
 * Runs an OAuth sign-in as one shared instance. It trades an authorization code for tokens and
 * keeps the refresh token in private preferences, so a restart still counts as signed in. It then
 * loads the user profile, caches it and hands it to the single registered consumer. A consumer
 * that registers after loading receives the cached profile at once.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dranerex.podcastguru.repository.v4v.alby.model.UserProfile;
import com.dranerex.podcastguru.repository.v4v.alby.model.UserTokens;

import java.util.function.Consumer;

/**
 * The Strike sign-in: exchanges the authorization code for tokens, keeps the refresh token under
 * "strike_token" and loads the user profile, which goes to the success consumer.
 */
public class AlbyAuthService {

    /**
     * Each endpoint can be overridden by app config and falls back to the built-in default. The
     * redirect URI is fixed.
     */
    public static final AlbyCredentials credentials = new AlbyCredentials(
            AppConfig.getEndpoint("strike_auth_url", "https://auth.strike.me/connect/authorize"),
            AppConfig.getEndpoint("strike_token_url", "https://auth.strike.me/connect/token"),
            "exampleapp://app.example/strike-signed-in",
            AppConfig.getEndpoint("strike_userinfo_url", "https://auth.strike.me/connect/userinfo"),
            AppConfig.getString("strike_client_id", ""), null);

    public static AlbyAuthService instance;

    public final Context context;
    public final SharedPreferences prefs;
    public UserTokens tokens;
    public UserProfile userProfile;
    public Consumer<UserProfile> successConsumer;

    /**
     * It is synchronized so that concurrent first calls create only one instance. Only the first
     * caller's context is used.
     */
    public static synchronized AlbyAuthService getInstance(Context context) {
        if (instance == null) {
            instance = new AlbyAuthService(context);
        }
        return instance;
    }

    public AlbyAuthService(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("strike_auth", Context.MODE_PRIVATE);
        // Only the refresh token survives a restart. It is restored with no access token and an
        // expiry of 0.
        String refreshToken = prefs.getString("strike_token", null);
        if (!TextUtils.isEmpty(refreshToken)) {
            tokens = new UserTokens(null, refreshToken, 0);
        }
    }

    public boolean isSignedIn() {
        return tokens != null;
    }

    public void authenticate(String code, String codeVerifier, Callbacks.SuccessCallback<Void> success, Callbacks.ErrorCallback<ApiError> error) {
        new StrikeTokenTask(context, code, codeVerifier, credentials).execute(result -> {
            tokens = (UserTokens) result;
            // The refresh token is persisted before success is reported. apply writes it in the
            // background.
            prefs.edit().putString("strike_token", tokens.getRefreshToken()).apply();
            // Success is reported before the profile arrives. The profile reaches the consumer
            // later, through loadProfile.
            success.onSuccess(null);
            loadProfile();
        }, error);
    }

    public void loadProfile() {
        // tokens must already be set, since this reads their access token.
        new StrikeUserProfileRequest(context, tokens.getAccessToken(), credentials).execute(profile -> {
            userProfile = (UserProfile) profile;
            if (successConsumer != null) {
                successConsumer.accept(userProfile);
            }
        }, apiError -> DebugLogger.error("PodcastGuru", "Unable to load the Strike user profile", (Throwable) apiError));
    }

    public void setSuccessConsumer(Consumer<UserProfile> consumer) {
        successConsumer = consumer;
        // A profile that loaded before the consumer registered is delivered right away. A new
        // consumer replaces the earlier one.
        if (userProfile != null) {
            consumer.accept(userProfile);
        }
    }
}
