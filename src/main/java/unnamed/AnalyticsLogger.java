/*
 * Stores statistics events in a local SQLite table and answers the profile stats queries over it.
 * Writes and reads share one lazily created helper. Each query filters by event type and a time
 * range that includes the start and excludes the end. It returns a single number or a podcast.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

/** Local store of statistics events (listening time, plays, subscriptions ...) for the profile stats. */
public final class AnalyticsLogger extends SQLiteOpenHelper {
    public static AnalyticsLogger instance;

    public AnalyticsLogger(Context context) {
        super(context, "analytics_events.db", null, 1);
    }

    /**
     * Creates the helper once, on the application context, and returns its writable database on
     * each call.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        if (instance == null) {
            instance = new AnalyticsLogger(context.getApplicationContext());
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // What the value column means depends on the type. For listened_time it is summed as
        // milliseconds.
        db.execSQL("create table events (id text primary key, type text not null, timestamp integer not null, "
                + "value integer, podcast_id text, podcast_title text, episode_id text, episode_title text)");
        // The index covers the type and timestamp filter that every query here uses.
        db.execSQL("create index events_type_time on events (type, timestamp)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void log(Context context, LocalAnalyticsEvent event) {
        ContentValues values = new ContentValues();
        values.put("id", event.id);
        values.put("type", event.type);
        values.put("timestamp", event.timestamp);
        values.put("value", event.value);
        values.put("podcast_id", event.podcastId);
        values.put("podcast_title", event.podcastTitle);
        values.put("episode_id", event.episodeId);
        values.put("episode_title", event.episodeTitle);
        // An event whose id is already stored replaces the old row, so logging the same event
        // twice counts only once.
        getDatabase(context).insertWithOnConflict("events", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The SQL must bind its placeholders in the order type, start, end. When the query returns no
     * row, the result is 0.
     */
    public static long queryLong(Context context, String sql, long start, long end, String type) {
        try (Cursor c = getDatabase(context).rawQuery(sql, new String[]{type, Long.toString(start), Long.toString(end)})) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    public static int countEvents(Context context, long start, long end, String type) {
        return (int) queryLong(context, "select count(*) from events where type = ? and timestamp >= ? and timestamp < ?", start, end, type);
    }

    /** Counts the distinct podcasts the events of this type name. */
    public static int countUniqueEvents(Context context, long start, long end, String type) {
        // Events without a podcast id are not counted, because count distinct skips nulls.
        return (int) queryLong(context, "select count(distinct podcast_id) from events where type = ? and timestamp >= ? and timestamp < ?", start, end, type);
    }

    /** Counts the distinct items (episode, else podcast, else the event itself) the events of this type name. */
    public static int countGroupedEvents(Context context, long start, long end, String type) {
        // Example: two events for episode e1, one with only podcast p1 and one with neither id
        // give 3. The three are e1, p1 and the last event's own id.
        return (int) queryLong(context, "select count(distinct coalesce(episode_id, podcast_id, id)) from events where type = ? and timestamp >= ? and timestamp < ?", start, end, type);
    }

    public static long getListeningMillis(Context context, long start, long end) {
        // With no matching rows, sum gives null, which coalesce turns into 0.
        return queryLong(context, "select coalesce(sum(value), 0) from events where type = ? and timestamp >= ? and timestamp < ?", start, end, "listened_time");
    }

    public static Podcast getMostListenedPodcast(Context context, long start, long end) {
        String podcastId;
        // Picks the podcast with the largest summed listening time. On a tie, the query does not
        // fix which podcast is returned.
        try (Cursor c = getDatabase(context).rawQuery("select podcast_id from events where type = ? and timestamp >= ? and timestamp < ? "
                + "and podcast_id is not null group by podcast_id order by sum(value) desc limit 1",
                new String[]{"listened_time", Long.toString(start), Long.toString(end)})) {
            if (!c.moveToFirst()) {
                // Returns null when no listened_time event with a podcast id falls in the range.
                return null;
            }
            podcastId = c.getString(0);
        }
        // The stored podcast id is resolved to a full Podcast through PodcastDbUtil.
        return PodcastDbUtil.getPodcastByItunesId(context, podcastId);
    }
}
