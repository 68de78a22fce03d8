/*
 * Builds the reviews block of a query text from paging settings and turns the returned review JSON
 * into Review objects. buildArguments feeds buildQuery; parseReviews walks an array and calls
 * parseReview for each entry, which uses parseRating for the nested rating.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReviewsQuery extends PodchaserQueryTask {
    public final EpisodeFilter reviewPaging;

    public ReviewsQuery(@NonNull String nonce, @NonNull Context context, @NonNull String query, EpisodeFilter reviewPaging) {
        super(nonce, context, query);
        this.reviewPaging = reviewPaging;
    }

    /**
     * Adds only the paging values that are set, joined by commas; first 10 and page 2 with no sort
     * give "first: 10,page: 2", and nothing set gives an empty string. Locale.US keeps the digits
     * ASCII whatever the device locale.
     */
    private String buildArguments() {
        List<String> arguments = new ArrayList<>();

        if (reviewPaging.getFirst() != null) {
            arguments.add(String.format(Locale.US, "first: %d", reviewPaging.getFirst()));
        }

        if (reviewPaging.getPage() != null) {
            arguments.add(String.format(Locale.US, "page: %d", reviewPaging.getPage()));
        }

        if (reviewPaging.getSortDirection() != null) {
            // Any direction other than ASC becomes DESCENDING.
            arguments.add(String.format("sort: { sortBy: REVIEW_DATE, direction: %s }", reviewPaging.getSortDirection() == SortDirection.ASC ? "ASCENDING" : "DESCENDING"));
        }

        return StringUtils.join(arguments, ",");
    }

    public String buildQuery(int indentDepth) {
        return TextFormats.indentAndJoin(indentDepth,
                "reviews" + PodcastJsonUtils.argumentList(buildArguments()) + " {",
                "  paginatorInfo {",
                "    count, currentPage, firstItem, hasMorePages, lastItem, lastPage, perPage, total",
                "  },",
                "  data {",
                "    id, content, reviewedAt, modifiedDate",
                "    user {",
                "      id, username, displayName, informalName, profileImageUrl",
                "    }",
                "    rating {",
                "      rating",
                "    }",
                "  }"
        );
    }

    /**
     * Returns null when the object is missing, lacks the rating key, or holds JSON null; a
     * non-integer value makes getInt throw.
     */
    public final Integer parseRating(JSONObject ratingJson) throws JSONException {
        if (ratingJson == null || !ratingJson.has("rating") || ratingJson.isNull("rating")) {
            return null;
        }

        return ratingJson.getInt("rating");
    }

    /**
     * id, user, content and reviewedAt are required and throw JSONException when absent; rating
     * and modifiedDate may be missing.
     */
    public final Review parseReview(JSONObject reviewJson) throws JSONException {
        return new Review(reviewJson.getString("id"),
                PodcastJsonUtils.parseUser(reviewJson.getJSONObject("user")),
                parseRating(reviewJson.optJSONObject("rating")),
                reviewJson.getString("content"),
                PodcastJsonUtils.parseDate(reviewJson.getString("reviewedAt")),
                PodcastJsonUtils.parseDate(JsonStringReader.getStringOrNull(reviewJson, "modifiedDate"))
        );
    }

    @NonNull
    public List<Review> parseReviews(JSONArray reviewsJsonArray) throws JSONException {
        // Null input gives an empty list; otherwise the list is presized and keeps the array's
        // order, and one malformed entry aborts the whole parse.
        if (reviewsJsonArray == null) {
            return Collections.emptyList();
        }

        List<Review> r = new ArrayList<>(reviewsJsonArray.length());

        for (int i = 0; i < reviewsJsonArray.length(); i++) {
            r.add(parseReview(reviewsJsonArray.getJSONObject(i)));
        }

        return r;
    }
}
