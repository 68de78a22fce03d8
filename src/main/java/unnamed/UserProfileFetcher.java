/*
 * Runs as a ContextTask: execute fetches the Alby user JSON with the stored token from a URL that
 * AppConfig can override, then maps three fields into a UserProfile.
 */
package unnamed;

import android.content.Context;

import com.dranerex.podcastguru.repository.v4v.alby.model.UserProfile;

import org.json.JSONObject;

/**
 * Reads the signed-in Alby user (GET /user/me): lightning address as user name, email, avatar.
 */
public class UserProfileFetcher extends ContextTask<UserProfile> {
    /**
     * Sent with every execute call; it is not checked or refreshed here.
     */
    public final String token;

    public UserProfileFetcher(Context context, String token) {
        super("get_alby_user_profile", context);
        this.token = token;
    }

    @Override
    public UserProfile execute() throws ApiError {
        JSONObject json = BalanceFetcher.getJson(context, AppConfig.getEndpoint("alby_user_url", "https://api.getalby.com/user/me"), token);
        // Arguments go in UserProfile's constructor order: lightning address, email, avatar.
        return new UserProfile(JsonStringReader.getStringOrNull(json, "lightning_address"),
                JsonStringReader.getStringOrNull(json, "email"), JsonStringReader.getStringOrNull(json, "avatar"));
    }
}
