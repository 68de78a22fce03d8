/*
 * Builds a feature's timeline from a JSON array. Each object becomes a StatusChangeItem when it
 * has a "status" key, or otherwise a plain TimelineItem with name, body and created_at.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** A feature's comments and status changes, oldest first. */
public class FeatureTimeline {
    public final List<TimelineItem> items = new ArrayList<>();

    public static FeatureTimeline fromJson(JSONArray array) {
        FeatureTimeline timeline = new FeatureTimeline();
        // A null array yields an empty timeline. Entries that are not JSON objects are skipped.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            if (entry.has("status")) {
                // Missing name or created_at fields take the optString and optLong defaults
                // instead of throwing.
                timeline.items.add(new StatusChangeItem(entry.optString("name"), Feature.Status.from(entry.optString("status")), entry.optLong("created_at")));
            } else {
                timeline.items.add(new TimelineItem(entry.optString("name"), entry.optString("body"), entry.optLong("created_at")));
            }
        }
        return timeline;
    }

    public List<TimelineItem> getItems() {
        return items;
    }
}
