/*
 * Creates apm_web_view_trace, linked to apm_ui_traces, and then adds total and dropped web view
 * trace counters to apm_session_meta_data. The create tolerates an existing table, but the two
 * column adds do not check for existing columns.
 */
package ai.belmetor.library.internal.storage.cache.db.migrations;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

public final class WebViewTracesMigration implements Migration {

    @Override
    public void migrate(@Nullable SQLiteDatabase db) {
        if (db == null) return;
        createWebViewTraceTable(db);
        addWebViewTraceColumns(db);
    }

    private final void addWebViewTraceColumns(SQLiteDatabase db) {
        // Yields "ALTER TABLE apm_session_meta_data ADD COLUMN web_view_traces_total_count
        // INTEGER  DEFAULT  0", so existing sessions read 0.
        String stringBuilder = "ALTER TABLE apm_session_meta_data ADD COLUMN " +
            "web_view_traces_total_count" + "  INTEGER  DEFAULT  " +
            "0";
        db.execSQL(stringBuilder);

        stringBuilder = "ALTER TABLE apm_session_meta_data ADD COLUMN " +
            "web_view_traces_dropped_count" + "  INTEGER  DEFAULT  " +
            "0";
        db.execSQL(stringBuilder);
    }

    private final void createWebViewTraceTable(SQLiteDatabase db) {
        // Each trace row points at an apm_ui_traces id and is meant to cascade on delete from that
        // table when SQLite foreign keys are enabled. vitals_json defaults to NULL.
        String createWebviewTraceTableSQL =
            "CREATE TABLE IF NOT EXISTS apm_web_view_trace" +
                " ( id INTEGER PRIMARY KEY  AUTOINCREMENT " +
                ",url TEXT" +
                ",start_timestamp_micro INTEGER" +
                ",duration_micro INTEGER" +
                ",vitals_json TEXT DEFAULT  NULL " +
                ",is_full_screen BOOLEAN" +
                ",ui_trace_id INTEGER, " +
                "CONSTRAINT ui_trace_id, FOREIGN KEY " +
                " ( " +
                "ui_trace_id )" + " REFERENCES " +
                "apm_ui_traces ( id ) " +
                "ON DELETE CASCADE );";
        db.execSQL(createWebviewTraceTableSQL);
    }
}
