/*
 * Creates apm_compose_spans and then adds two zero-defaulted counters to apm_session_meta_data, in
 * that order, when migrate receives a non-null database. The table is created with IF NOT EXISTS,
 * but the column adds are unguarded and expect the counters to be absent.
 */
package ai.belmetor.library.internal.storage.cache.db.migrations;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

public final class ComposeSpansMigration implements Migration {

    @Override
    public void migrate(@Nullable SQLiteDatabase db) {
        if (db == null) return;
        createComposeSpansTable(db);
        addComposeSpanColumns(db);
    }

    /**
     * DEFAULT 0 makes existing session rows read 0 for both counters.
     */
    private final void addComposeSpanColumns(SQLiteDatabase db) {
        db.execSQL(
            "ALTER TABLE apm_session_meta_data ADD COLUMN compose_spans_total_count  INTEGER  DEFAULT  " +
                "0"
        );

        db.execSQL(
            "ALTER TABLE apm_session_meta_data ADD COLUMN compose_spans_dropped_count  INTEGER  DEFAULT  " +
                "0"
        );
    }

    private final void createComposeSpansTable(SQLiteDatabase db) {
        // The foreign key ties each span row to apm_session_table.session_id, so with SQLite
        // foreign keys enabled, deleting a session deletes its compose spans. AUTOINCREMENT keeps
        // span_id values from being reused after rows are deleted.
        String createComposeSpansTableSql =
            "CREATE TABLE IF NOT EXISTS apm_compose_spans" +
                " ( span_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ",composable_name TEXT" +
                ",spans TEXT" +
                ",session_id INTEGER" +
                ",show_as_screen BOOLEAN DEFAULT  0 " +
                ",duration_micros INTEGER DEFAULT  NULL " +
                ",start_timestamp_micros INTEGER DEFAULT  NULL " +
                ",sr_duration_micros INTEGER DEFAULT  NULL " +
                ", CONSTRAINT session_id" +
                " FOREIGN KEY (session_id)" +
                " REFERENCES apm_session_table" +
                "(session_id) " +
                "ON DELETE CASCADE )";
        db.execSQL(createComposeSpansTableSql);
    }
}
