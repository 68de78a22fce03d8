/*
 * Builds a Podchaser GraphQL mutation that follows or unfollows one podcast. It reads the
 * mutation's result object and fails unless it reports successful.
 */
package unnamed;

import android.content.Context;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Follows or unfollows a podcast for the signed-in Podchaser user.
 */
public class FollowPodcastRequest extends PodchaserQueryTask {
    public final int podchaserId;
    public final boolean follow;

    public FollowPodcastRequest(Context context, String token, int podchaserId, boolean follow) {
        // The follow flag picks both the operation name passed to the base task and, through
        // mutation(), the GraphQL field.
        super(follow ? "podchaser_follow_podcast" : "podchaser_unfollow_podcast", context, token);
        this.podchaserId = podchaserId;
        this.follow = follow;
    }

    private String mutation() {
        return follow ? "followPodcast" : "unfollowPodcast";
    }

    @Override
    public String buildQuery() {
        // Locale.US keeps the %d id in ASCII digits in any device locale; the id is sent as a
        // quoted string.
        return String.format(Locale.US, "mutation {\n  %s(podcastId: \"%d\") {\n    ... on ActionResult { successful }\n    ... on Error { message }\n  }\n}\n",
                mutation(), podchaserId);
    }

    @Override
    public Boolean parseData(JSONObject data) throws JSONException, ApiError {
        JSONObject result = data.getJSONObject(mutation());
        // A missing successful field reads as false, so an Error result or an absent flag both
        // throw. The message is the Error's text or null.
        if (!result.optBoolean("successful")) {
            throw new ApiError("Podcast follow failed: " + JsonStringReader.getStringOrNull(result, "message"));
        }
        return Boolean.TRUE;
    }
}
