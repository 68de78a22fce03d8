/*
 * Persists screen rendering metrics and their jank frames in two tables, apm_screen_rendering and
 * apm_ui_jank_frames, where each frame row points to its metric through ui_rendering_metric_id.
 * Every public method gets the database from databaseManager, catches exceptions, reports them to
 * the error logger and diagnostics, and closes the database in finally. Reads rebuild a metric
 * from its row and attach its frames, split by a duration threshold into slow and frozen lists.
 * The trims delete all but the newest frames on one side of a threshold.
 */
package unnamed;

import ai.belmetor.library.diagnostics.IBGDiagnostics;
import ai.belmetor.library.internal.storage.cache.db.DatabaseManager;
import ai.belmetor.library.internal.storage.cache.db.SQLiteDatabaseWrapper;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ScreenRenderingRepository implements ScreenRenderingStore {

    public final DatabaseManager databaseManager;
    public final ErrorLogger2 logger;

    public ScreenRenderingRepository(DatabaseManager databaseManager, ErrorLogger2 errorLogger) {
        this.databaseManager = databaseManager;
        this.logger = errorLogger;
    }

    @Override
    public long insertScreenRendering(ScreenRenderingMetric metric) {
        // Returns the new row id, or -1 when building the values or inserting throws.
        try {
            ContentValues values = toRenderingValues(metric);
            return openDatabase().insert("apm_screen_rendering", null, values);
        } catch (Exception e) {
            reportError(e, "Failed to insert screen rendering metric");
            return -1L;
        } finally {
            openDatabase().close();
        }
    }

    @Override
    public void deleteAllScreenRenderings() {
        SQLiteDatabaseWrapper database = databaseManager.openDatabase();
        try {
            database.execSQL("DELETE FROM apm_screen_rendering");
        } catch (Exception e) {
            reportError(e, "screen rendering table: remove all screen rendering objects");
        } finally {
            database.close();
        }
    }

    @Override
    public ScreenRenderingMetric getScreenRenderingForTrace(long traceId) {
        Cursor cursor = null;
        ScreenRenderingMetric metric = null;
        try {
            try {
                // Only the first row matching the trace id is used. With no match, or when the
                // query or reading the row throws, null is returned.
                cursor = openDatabase().query("apm_screen_rendering", null, "ui_trace_id = ?", 
                        new String[]{String.valueOf(traceId)}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        metric = readRendering(cursor);
                        // The row id links the metric to its frames in apm_ui_jank_frames.
                        long renderingId = cursor.getLong(cursor.getColumnIndex("id"));
                        // Frames below the 700000 threshold are slow, those at or above it frozen
                        metric.setSlowFrames(getJankFrames(renderingId, false, 700000L));
                        metric.setFrozenFrames(getJankFrames(renderingId, true, 700000L));
                    }
                }
            } catch (Exception e) {
                reportError(e, "Failed to get screen rendering associated with trace " + traceId);
            }

            return metric;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            openDatabase().close();
        }
    }

    @Override
    public int insertJankFrames(List frames, long metricId) {
        int size = 0;
        try {
            // All inserts share one transaction; setTransactionSuccessful is reached only if none
            // of them threw, and endTransaction runs in finally either way.
            openDatabase().beginTransaction();
            Iterator it = frames.iterator();

            while (it.hasNext()) {
                ContentValues values = toJankFrameValues((JankFrame) it.next(), metricId);
                // An insert that returns -1 is skipped rather than aborting the loop, so with
                // three frames and one rejected row the count is 2.
                if (openDatabase().insert("apm_ui_jank_frames", null, values) != -1) {
                    size++;
                }
            }
            openDatabase().setTransactionSuccessful();
            return size;
        } catch (Exception e) {
            reportError(e, "Failed to insert Jank Frame");
        } finally {
            openDatabase().endTransaction();
            openDatabase().close();
        }
        // Reached only after an exception; it returns the count of inserts that succeeded before
        // it.
        return size;
    }

    @Override
    public int trimJankFramesForSession(String sessionId, long limit, boolean aboveThreshold, long threshold) {
        try {
            // The inner query selects the ids of this session's frames on the chosen side of
            // threshold, newest start_time first, capped at limit; these are the frames kept.
            String indentToEmpty = kotlin.text.StringsKt.trimIndent("\n            SELECT F.id\n            FROM apm_ui_jank_frames AS F\n            JOIN apm_screen_rendering AS SR ON F.ui_rendering_metric_id = SR.id\n            JOIN apm_ui_traces AS UI ON SR.ui_trace_id = UI.id\n            WHERE UI.session_id = ? AND F.duration " + (aboveThreshold ? ">=" : "<") + " ?\n            ORDER BY F.start_time DESC\n            LIMIT ?\n            ");
            // The outer condition deletes the session's frames on the same side of threshold that
            // are not among the kept ids. With limit 10 and 15 such frames, the 5 oldest by
            // start_time are deleted.
            String indentToEmpty2 = kotlin.text.StringsKt.trimIndent("\n            ui_rendering_metric_id IN (\n            SELECT SR.id\n            FROM apm_screen_rendering AS SR\n            JOIN apm_ui_traces AS UI ON \n            SR.ui_trace_id = UI.id\n            WHERE UI.session_id = ?\n            ) AND duration " + (aboveThreshold ? ">=" : "<") + " ? AND\n            id NOT IN (" + indentToEmpty + ")\n            ");
            // Arguments bind in placeholder order: session id and threshold for the outer
            // condition, then session id, threshold and limit for the subquery. Returns the number
            // of deleted rows.
            return openDatabase().delete("apm_ui_jank_frames", indentToEmpty2, new String[]{sessionId, String.valueOf(threshold), sessionId, String.valueOf(threshold), String.valueOf(limit)});
        } catch (Exception e) {
            // Unlike reportError, this logs the message without a ': ' prefix.
            logger.e("Jank frames table: trim frames per session", e);
            IBGDiagnostics.reportNonFatal(e, "Jank frames table: trim frames per session");
            return -1;
        } finally {
            openDatabase().close();
        }
    }

    @Override
    public int trimJankFramesForAllSessions(long limit, boolean aboveThreshold, long threshold) {
        try {
            // Applies the same keep-newest trim across all sessions: the subquery keeps the newest
            // limit frames on the chosen side of threshold, and the rest on that side are deleted.
            String indentToEmpty = kotlin.text.StringsKt.trimIndent("\n            SELECT id\n            FROM apm_ui_jank_frames AS F\n            WHERE duration " + (aboveThreshold ? ">=" : "<") + " ?\n            ORDER BY F.start_time DESC\n            LIMIT ?\n            ");
            // Bind order is threshold for the outer condition, then threshold and limit for the
            // subquery. Returns the number of deleted rows, or -1 on error.
            return openDatabase().delete("apm_ui_jank_frames", kotlin.text.StringsKt.trimIndent("\n            duration " + (aboveThreshold ? ">=" : "<") + " ? AND\n            id NOT IN (" + indentToEmpty + ")\n            "), 
                    new String[]{String.valueOf(threshold), String.valueOf(threshold), String.valueOf(limit)});
        } catch (Exception e) {
            reportError(e, "jank frames table: trim frames in all session");
            return -1;
        } finally {
            openDatabase().close();
        }
    }

    /**
     * Builds a metric from the six stored columns of the current row; slow and frozen frames are
     * attached afterwards by getScreenRenderingForTrace.
     */
    public final ScreenRenderingMetric readRendering(Cursor cursor) {
        return new ScreenRenderingMetric(cursor.getLong(cursor.getColumnIndex("id")), cursor.getLong(cursor.getColumnIndex("ui_trace_id")), cursor.getLong(cursor.getColumnIndex("screen_rendering_start_time")), cursor.getLong(cursor.getColumnIndex("screen_rendering_duration")), cursor.getLong(cursor.getColumnIndex("slow_frames_total_durations")), cursor.getLong(cursor.getColumnIndex("frozen_frames_total_durations")), null, null, 192, null);
    }

    public final JankFrame readJankFrame(Cursor cursor) {
        return new JankFrame(cursor.getLong(cursor.getColumnIndex("id")), cursor.getLong(cursor.getColumnIndex("ui_rendering_metric_id")), cursor.getLong(cursor.getColumnIndex("start_time")), cursor.getLong(cursor.getColumnIndex("duration")));
    }

    /**
     * The id column is not written here, and frames are stored separately by insertJankFrames.
     */
    public final ContentValues toRenderingValues(ScreenRenderingMetric metric) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ui_trace_id", Long.valueOf(metric.getUiTraceId()));
        contentValues.put("screen_rendering_start_time", Long.valueOf(metric.getStartTime()));
        contentValues.put("screen_rendering_duration", Long.valueOf(metric.getDuration()));
        contentValues.put("slow_frames_total_durations", Long.valueOf(metric.getSlowFramesTotalDuration()));
        contentValues.put("frozen_frames_total_durations", Long.valueOf(metric.getFrozenFramesTotalDuration()));
        return contentValues;
    }

    public final ContentValues toJankFrameValues(JankFrame frame, long metricId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ui_rendering_metric_id", Long.valueOf(metricId));
        contentValues.put("start_time", Long.valueOf(frame.getStartTime()));
        contentValues.put("duration", Long.valueOf(frame.getDuration()));
        return contentValues;
    }

    public final SQLiteDatabaseWrapper openDatabase() {
        SQLiteDatabaseWrapper openDatabase = databaseManager.openDatabase();
        return openDatabase;
    }

    /**
     * Prefixes the message with ': ', so "Failed" is logged as ": Failed"; a null message becomes
     * the empty string. The same text goes to the logger and to non-fatal diagnostics.
     */
    public final void reportError(Throwable throwable, String message) {
        if (message != null) {
            message = ": " + message;
        } else {
            message = null;
        }
        if (message == null) {
            message = "";
        }
        logger.e(message, throwable);
        IBGDiagnostics.reportNonFatal(throwable, message);
    }

    /**
     * Returns the frames of one metric whose duration is at or above threshold when aboveThreshold
     * is true, and below it otherwise. The list is empty, never null, when nothing matches or the
     * query fails. Only the cursor is closed here.
     */
    public final List getJankFrames(long metricId, boolean aboveThreshold, long threshold) {
        List arrayList = new ArrayList();
        Cursor cursor = null;

        try {
            String concat = "ui_rendering_metric_id = ? AND duration " + (aboveThreshold ? ">=" : "<") + " ?";
            cursor = openDatabase().query("apm_ui_jank_frames", null, concat, new String[]{String.valueOf(metricId), String.valueOf(threshold)}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                arrayList.add(readJankFrame(cursor));
            }
        } catch (Exception e) {
            reportError(e, "Failed to get jank frames for screen rendering " + metricId);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }
}
