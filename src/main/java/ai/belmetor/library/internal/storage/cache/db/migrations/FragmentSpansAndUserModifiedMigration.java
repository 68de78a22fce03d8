/*
 * Creates the fragment span tables, then adds fragment span counters to apm_session_meta_data,
 * then adds a user_modified flag to both network log tables. The counter adds are skipped per
 * column when SchemaUtils reports the column present, so that step can be rerun. The user_modified
 * adds have no such check and expect the columns to be absent.
 */
package ai.belmetor.library.internal.storage.cache.db.migrations;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import ai.belmetor.library.internal.storage.cache.db.SchemaUtils;

public final class FragmentSpansAndUserModifiedMigration implements Migration {

    @Override
    public void migrate(@Nullable SQLiteDatabase db) {
        if (db == null) return;
        createFragmentSpanTables(db);
        addFragmentSpanCountColumns(db);
        addUserModifiedColumns(db);
    }

    private final void addSessionMetaColumn(SQLiteDatabase db, String columnName) {
        // Example: columnName "fragment_spans_total_count" yields "ALTER TABLE
        // apm_session_meta_data ADD COLUMN fragment_spans_total_count INTEGER DEFAULT 0", because
        // the type string carries its own leading space.
        String alterSql = String.format(
            "ALTER TABLE %s ADD COLUMN %s%s DEFAULT 0",
            "apm_session_meta_data",
            columnName,
            " INTEGER"
        );
        db.execSQL(alterSql);
    }

    private final void addFragmentSpanCountColumns(SQLiteDatabase db) {
        SchemaUtils schemaUtils = SchemaUtils.INSTANCE;
        // columnName is null when the column already exists, which suppresses the add below. Each
        // counter is checked on its own, so if one is present and one is missing, only the missing
        // one is added.
        String columnName = schemaUtils.columnExists(db, "apm_session_meta_data", "fragment_spans_total_count")
            ? null
            : "fragment_spans_total_count";
        if (columnName != null) {
            addSessionMetaColumn(db, columnName);
        }

        columnName = schemaUtils.columnExists(db, "apm_session_meta_data", "fragment_spans_dropped_count")
            ? null
            : "fragment_spans_dropped_count";
        if (columnName != null) {
            addSessionMetaColumn(db, columnName);
        }
    }

    private final void createFragmentSpanTables(SQLiteDatabase db) {
        String createFragmentSpansTableSql =
            "CREATE TABLE IF NOT EXISTS apm_fragment_spans" +
                " ( id INTEGER PRIMARY KEY  AUTOINCREMENT " +
                ",fragment_name TEXT" +
                ",app_launch_id TEXT DEFAULT  NULL " +
                ",session_id INTEGER, " +
                "CONSTRAINT session_id FOREIGN KEY (session_id) REFERENCES " +
                "apm_session_table(session_id) " +
                " ON DELETE CASCADE " + " )";

        // apm_fragment_spans must exist before the events table is created, because the events
        // table's foreign key references it.
        db.execSQL(createFragmentSpansTableSql);
        // Events reference apm_fragment_spans.id with cascade. With SQLite foreign keys on,
        // deleting a session therefore removes its fragment spans and, through them, their events.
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

    private final void addUserModifiedColumns(SQLiteDatabase db) {
        // Both tables get the same flag, and existing rows default to 0.
        db.execSQL("ALTER TABLE apm_network_log ADD COLUMN user_modified BOOLEAN DEFAULT  0");
        db.execSQL("ALTER TABLE dangling_apm_network_log ADD COLUMN user_modified BOOLEAN DEFAULT  0");
    }
}
