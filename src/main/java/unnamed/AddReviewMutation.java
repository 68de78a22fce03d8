/*
 * Builds a GraphQL mutation that posts a review of one episode or podcast, and turns the response
 * into the new review's id. The constructor passes the "add_review" name, context and token to the
 * base query task and keeps the entity and text. buildQuery formats them into the request.
 * parseData reads the "addReview" object from the returned data and throws ApiError when no id
 * came back.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AddReviewMutation extends PodchaserQueryTask
{
    public final TypedItemId entity;
    public final String reviewText;

    public AddReviewMutation(Context context, String token, String reviewText, TypedItemId entity)
    {
        super("add_review", context, token);
        this.reviewText = reviewText;
        this.entity = entity;
    }

    @Override
    public String buildQuery()
    {
        // Locale.US keeps the %d digits ASCII on any device locale. The text goes through
        // TextFormats.escapeJava before it is placed between the quotes of content. Every item
        // type other than EPISODE is sent as PODCAST. For example, index 42 of type EPISODE gives
        // "entityId: 42" and "entityType: EPISODE".
        return String.format(Locale.US, "mutation {\n" +
                "  addReview(\n" +
                "    entity: {\n" +
                "      entityId: %d\n" +
                "      entityType: %s\n" +
                "    }\n" +
                "   content: \"%s\"\n" +
                "  )  {\n" +
                "    ... on Review {\n" +
                "      id\n" +
                "    }\n" +
                "    ... on NoAuthenticatedUserError {\n" +
                "      message\n" +
                "    }\n" +
                "    ... on EntityNotFoundError {\n" +
                "      message\n" +
                "    }\n" +
                "    ... on Error {\n" +
                "      message\n" +
                "    }\n" +
                "  }\n" +
                "}\n", Integer.valueOf(entity.getItemIndex()), entity.getItemType() == TypedItemId.ItemType.EPISODE ? "EPISODE" : "PODCAST", TextFormats.escapeJava(reviewText));
    }

    @Override
    public String parseData(JSONObject json) throws JSONException, ApiError
    {
        JSONObject reviewJson = json.getJSONObject("addReview");
        String id = JsonStringReader.getStringOrNull(reviewJson, "id");
        String message;
        // A missing or empty id means the response matched one of the error branches, so its
        // message field is logged and put into the exception.
        if(TextUtils.isEmpty(id))
        {
            message = JsonStringReader.getStringOrNull(reviewJson, "message");
            DebugLogger.debug("PodcastGuru", "Adding review failed: " + message);
            throw new ApiError("Adding review failed: " + message);
        }
        return id;
    }
}
