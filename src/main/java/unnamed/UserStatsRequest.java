package unnamed;

import android.content.Context;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a Podchaser user by username with the counts of ratings, reviews and lists. The result is
 * a BoundedValue: name is the profile URL, limit the ratings, offset the reviews, size the lists.
 */
public class UserStatsRequest extends PodchaserQueryTask {
    public final String username;

    public UserStatsRequest(Context context, String token, String username) {
        super("podchaser_get_user_stats", context, token);
        this.username = username;
    }

    @Override
    public String buildQuery() {
        return StringUtils.join(new String[]{"query {",
                "  user(username: \"" + TextFormats.escapeJava(username) + "\") {",
                "    id, username, displayName, informalName, profileImageUrl, url",
                "    ratings { paginatorInfo { total } }",
                "    reviews { paginatorInfo { total } }",
                "    lists { paginatorInfo { total } }",
                "  }",
                "}"}, "\n");
    }

    private static int total(JSONObject user, String key) {
        JSONObject connection = user.optJSONObject(key);
        JSONObject info = connection == null ? null : connection.optJSONObject("paginatorInfo");
        return info == null ? 0 : info.optInt("total");
    }

    @Override
    public BoundedValue parseData(JSONObject data) throws JSONException {
        JSONObject user = data.getJSONObject("user");
        return new BoundedValue(PodcastJsonUtils.parseUser(user), JsonStringReader.getStringOrNull(user, "url"),
                total(user, "ratings"), total(user, "reviews"), total(user, "lists"));
    }
}
