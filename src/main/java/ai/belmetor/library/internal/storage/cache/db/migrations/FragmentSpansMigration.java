/*
 * Creates apm_fragment_spans and its child apm_fragment_spans_events, then adds total and dropped
 * fragment span counters to apm_session_meta_data. Table creation tolerates existing tables, but
 * the counter adds are unconditional and expect the columns to be missing.
 */
package ai.belmetor.library.internal.storage.cache.db.migrations;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

public final class FragmentSpansMigration implements Migration {

    @Override
    public void migrate(@Nullable SQLiteDatabase db) {
        if (db == null) return;
        createFragmentSpanTables(db);
        addFragmentSpanColumns(db);
    }

    private final void addFragmentSpanColumns(SQLiteDatabase db) {
        // Produces "ALTER TABLE apm_session_meta_data ADD COLUMN fragment_spans_total_count
        // INTEGER DEFAULT 0", so existing sessions read 0.
        String alterSql = String.format(
            "ALTER TABLE %s ADD COLUMN %s%s DEFAULT 0",
            "apm_session_meta_data",
            "fragment_spans_total_count",
            " INTEGER"
        );
        db.execSQL(alterSql);

        alterSql = String.format(
            "ALTER TABLE %s ADD COLUMN %s%s DEFAULT 0",
            "apm_session_meta_data",
            "fragment_spans_dropped_count",
            " INTEGER"
        );
        db.execSQL(alterSql);
    }

    private final void createFragmentSpanTables(SQLiteDatabase db) {
        // Each fragment span belongs to a session through session_id with ON DELETE CASCADE, and
        // app_launch_id defaults to NULL.
        String createFragmentSpansTableSql =
            "CREATE TABLE IF NOT EXISTS apm_fragment_spans" +
                " ( id INTEGER PRIMARY KEY  AUTOINCREMENT " +
                ",fragment_name TEXT" +
                ",app_launch_id TEXT DEFAULT  NULL " +
                ",session_id INTEGER, " +
                "CONSTRAINT session_id FOREIGN KEY (session_id) REFERENCES " +
                "apm_session_table(session_id) " +
                " ON DELETE CASCADE " + " )";

        // This runs before the events table is created because the events table's foreign key
        // names apm_fragment_spans(id).
        db.execSQL(createFragmentSpansTableSql);
        createFragmentSpansTableSql =
            "CREATE TABLE IF NOT EXISTS apm_fragment_spans_events" +
                " ( id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ",event_name TEXT" +
                ",start_time INTEGER" +
                ",duration INTEGER" +
                ",fragment_id INTEGER" +
                ", CONSTRAINT fragment_id" +
                " FOREIGN KEY (fragment_id)" +
                " REFERENCES apm_fragment_spans" +
                "(id) " +
                "ON DELETE CASCADE )";
        db.execSQL(createFragmentSpansTableSql);
    }
}
