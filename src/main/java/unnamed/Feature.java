/*
 * Holds one feature request parsed from a backend JSON object, along with whether this user voted
 * for it, read from FeatureFlags at parse time. The status string is matched loosely to the Status
 * enum, and statusLabel turns the enum name back into lowercase words for display.
 */
package unnamed;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONObject;

/** A feature request as the backend lists it. */
public class Feature implements Serializable {
    public enum Status {
        Open, Planned, InProgress, Completed, MaybeLater;

        /**
         * Underscores and spaces are dropped and case is ignored, so "in_progress", "In Progress"
         * and "INPROGRESS" all give InProgress. A null, empty or unknown name gives Open.
         */
        public static Status from(String name) {
            for (Status status : values()) {
                if (status.name().equalsIgnoreCase(name == null ? "" : name.replace("_", "").replace(" ", ""))) {
                    return status;
                }
            }
            return Open;
        }
    }

    public long id;
    public String title;
    public String details;
    public String creatorName;
    public String creatorUuid;
    public String colorCode;
    public Status status = Status.Open;
    public int votesCount;
    public int commentsCount;
    public long date;
    public long updatedAt;
    public boolean voted;

    public static Feature fromJson(JSONObject json) {
        Feature feature = new Feature();
        feature.id = json.optLong("id");
        feature.title = json.optString("title");
        feature.details = json.optString("description");
        feature.creatorName = json.optString("name");
        // The null fallback keeps these two fields null when the key is absent, whereas title,
        // details and name become empty strings.
        feature.creatorUuid = json.optString("user_uuid", null);
        feature.colorCode = json.optString("color_code", null);
        feature.status = Status.from(json.optString("status"));
        feature.votesCount = json.optInt("votes");
        // A comments array is counted when present; otherwise comments_count is used, and it is 0
        // when both are missing.
        feature.commentsCount = json.optJSONArray("comments") != null ? json.optJSONArray("comments").length() : json.optInt("comments_count");
        feature.date = json.optLong("created_at");
        // An absent updated_at falls back to the creation time.
        feature.updatedAt = json.optLong("updated_at", feature.date);
        feature.voted = FeatureFlags.isVoted(feature.id);
        return feature;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public Status getStatus() {
        return status;
    }

    public String getColorCode() {
        return colorCode;
    }

    public boolean isCompleted() {
        return status == Status.Completed;
    }

    public int getVotesCount() {
        return votesCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public long getDate() {
        return date;
    }

    public boolean isVoted() {
        return voted;
    }

    public String statusLabel() {
        // Inserts a space between each lowercase letter and the capital after it, then lowercases,
        // so MaybeLater becomes "maybe later" and InProgress becomes "in progress".
        return status.name().replaceAll("([a-z])([A-Z])", "$1 $2").toLowerCase(Locale.ROOT);
    }
}
