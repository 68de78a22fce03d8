/*
 * Deletes the user's review of an episode or podcast through a GraphQL mutation and turns the
 * reply into a Boolean or an ApiError. The constructor hands the operation name "delete_review",
 * the context and the auth token to PodchaserQueryTask. buildQuery supplies the mutation text for
 * the target item. parseData reads the deleteReview object that comes back.
 */
package unnamed;

import android.content.Context;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteReviewRequest extends PodchaserQueryTask {

    /**
     * Supplies both parts of the mutation: the item type picks entityType and the item index fills
     * entityId.
     */
    public final TypedItemId target;

    public DeleteReviewRequest(Context context, String authToken,
            TypedItemId target) {
        super("delete_review", context, authToken);
        this.target = target;
    }

    @Override
    public String buildQuery() {
        String entityType;
        // Every item type other than EPISODE is sent as PODCAST.
        if (target.getItemType() == TypedItemId.ItemType.EPISODE) {
            entityType = "EPISODE";
        } else {
            entityType = "PODCAST";
        }
        // Locale.US keeps %d in ASCII digits on any device; index 42 of an episode gives
        // "entityId: 42" and "entityType: EPISODE".
        return String.format(Locale.US, ""
                + "mutation {\n"
                + "  deleteReview(\n"
                + "    entity: {\n"
                + "      entityId: %d\n"
                + "      entityType: %s\n"
                + "    }\n"
                + "  )  {\n"
                + "    ... on ActionResult {\n"
                + "      successful\n"
                + "    }\n"
                + "    ... on NoAuthenticatedUserError {\n"
                + "      message\n"
                + "    }\n"
                + "    ... on EntityNotFoundError {\n"
                + "      message\n"
                + "    }\n"
                + "    ... on Error {\n"
                + "      message\n"
                + "    }\n"
                + "  }\n"
                + "}\n", Integer.valueOf(target.getItemIndex()), entityType);
    }

    @Override
    public Boolean parseData(JSONObject data) throws JSONException, ApiError {
        JSONObject deleteReview = data.getJSONObject("deleteReview");

        //success!
        if (deleteReview.has("successful")) {
            // A "successful" field means the ActionResult fragment matched; optBoolean gives false
            // when the value is not a boolean.
            return deleteReview.optBoolean("successful");
        }

        //error!
        String message = JsonStringReader.getStringOrNull(deleteReview, "message");
        DebugLogger.debug("PodcastGuru", "Deleting review failed: " + message);
        throw new ApiError("Deleting review failed: " + message);
    }
}
