/*
 * Keeps purchase reports as one JSON array string in private preferences, each entry tagged with
 * its account, a random id and a state. saveReports queues entries as pending, and findPending
 * returns one account's pending entries. markInProgress flags an entry before delivery, and
 * markSent then removes it or marks it rejected. bindAccount puts in_progress entries back to
 * pending after an interruption. These entry points are synchronized, and each does a full load,
 * change and synchronous save, so the array is rewritten whole every time.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Persists purchase reports until the backend has answered for them. Each entry keeps its account
 * and state: pending, in_progress, or rejected (kept as a receipt of the permanent failure).
 */
public final class ReportStore {
    public final SharedPreferences prefs;

    public ReportStore(Context context) {
        prefs = context.getSharedPreferences("purchase_reports", Context.MODE_PRIVATE);
    }

    public synchronized void saveReports(UserIdentity user, List<Map<String, Object>> reports) {
        JSONArray entries = load();
        for (Map<String, Object> report : reports) {
            try {
                entries.put(new JSONObject()
                        .put("id", UUID.randomUUID().toString())
                        .put("userId", user.userId)
                        .put("displayName", user.displayName)
                        .put("anonymous", user.anonymous)
                        .put("state", "pending")
                        .put("payload", new JSONObject(report).toString()));
            } catch (JSONException e) {
                // Throwing here skips the save below, so no report from this call is stored.
                throw new IllegalStateException(e);
            }
        }
        save(entries);
    }

    public synchronized void setUser(UserIdentity user) {
        prefs.edit().putString("user", user.userId).apply();
    }

    /**
     * Binds the store to the account and hands its reports left in progress by an interrupted
     * delivery back to the queue.
     */
    public synchronized void bindAccount(UserIdentity user) {
        setUser(user);
        JSONArray entries = load();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            // Only this account's in_progress entries are reset; other accounts' entries and
            // rejected receipts stay as they are.
            if (user.userId.equals(entry.optString("userId")) && "in_progress".equals(entry.optString("state"))) {
                put(entry, "state", "pending");
            }
        }
        save(entries);
    }

    public synchronized List<PendingReport> findPending(String userId) {
        List<PendingReport> pending = new ArrayList<>();
        JSONArray entries = load();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            // The display name and anonymous flag come from what was stored with each report, not
            // from the current user.
            if (userId.equals(entry.optString("userId")) && "pending".equals(entry.optString("state"))) {
                pending.add(new PendingReport(entry.optString("id"),
                        new UserIdentity(userId, entry.optString("displayName"), entry.optBoolean("anonymous")),
                        entry.optString("payload")));
            }
        }
        return pending;
    }

    public synchronized void markInProgress(PendingReport report) {
        setState(report, "in_progress");
    }

    /**
     * A delivered report is dropped; a rejected one stays as a receipt and is not sent again.
     */
    public synchronized void markSent(PendingReport report, boolean delivered) {
        setState(report, delivered ? null : "rejected");
    }

    public final void setState(PendingReport report, String state) {
        JSONArray entries = load();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            // The array is rebuilt: a null state drops the matching entry, any other state
            // overwrites it, and all other entries are copied unchanged; with no match the array
            // is saved as it was.
            if (report.id.equals(entry.optString("id"))) {
                if (state == null) {
                    continue;
                }
                put(entry, "state", state);
            }
            kept.put(entry);
        }
        save(kept);
    }

    public final JSONArray load() {
        try {
            // Missing data reads as "[]"; unparsable data yields an empty array, which the next
            // save writes over the old value.
            return new JSONArray(prefs.getString("reports", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public final void save(JSONArray entries) {
        // commit writes synchronously, so the next synchronized caller loads the array as saved
        // here.
        prefs.edit().putString("reports", entries.toString()).commit();
    }

    public static void put(JSONObject entry, String key, String value) {
        try {
            entry.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
