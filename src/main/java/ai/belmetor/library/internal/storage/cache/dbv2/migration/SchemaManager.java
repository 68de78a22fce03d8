/*
 * Creates and drops the SDK's four SQLite tables on the database handle passed to the constructor.
 * createTables uses IF NOT EXISTS, so calling it again keeps existing tables and rows. dropTables
 * walks TABLES, which lists the session flags link table before the session_table it references.
 */
package ai.belmetor.library.internal.storage.cache.dbv2.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * The tables of the SDK's database at its current version: the v3 sessions (with the columns that
 * SessionCacheManagerImpl writes), their session replay metadata and feature flags, as the
 * migrations create them.
 */
public final class SchemaManager {

    /**
     * The order matters to dropTables: session_features_flags_table comes first, so no table with
     * a foreign key to session_table remains when session_table is dropped.
     */
    private static final String[] TABLES = {
            "session_features_flags_table", "features_flags", "session_replay_metadata", "session_table"};

    private final SQLiteDatabase database;

    public SchemaManager(SQLiteDatabase database) {
        this.database = database;
    }

    public void createTables() {
        // session_serial is the autoincrement key that the flags link table references. Rows
        // inserted without them get sr_enabled 0 and sr_evaluated 1.
        database.execSQL("CREATE TABLE IF NOT EXISTS session_table ( "
                + "session_serial INTEGER PRIMARY KEY AUTOINCREMENT, session_id TEXT NOT NULL, "
                + "session_random_id INTEGER, uuid TEXT, user_name TEXT, user_email TEXT, "
                + "custom_attributes TEXT, users_page_enabled INTEGER, user_events TEXT, app_token TEXT, "
                + "os TEXT, device TEXT, app_version TEXT, sdk_version TEXT, locale TEXT, screen_size TEXT, "
                + "stitching_state TEXT, v2_session_sent INTEGER, start_nano_time INTEGER, "
                + "background_start_time INTEGER, foreground_start_time INTEGER, "
                + "production_usage_store_url TEXT, production_usage_bugs INTEGER, "
                + "production_usage_surveys INTEGER, production_usage_feature_requests INTEGER, "
                + "production_usage_apm INTEGER, production_usage_crashes INTEGER, duration INTEGER, "
                + "sync_status TEXT, sr_enabled INTEGER DEFAULT 0, sr_evaluated INTEGER DEFAULT 1, "
                + "rating_dialog_detection TEXT )");
        // Without a key or unique constraint, the same suuid can appear in any number of rows.
        database.execSQL("CREATE TABLE IF NOT EXISTS session_replay_metadata ( suuid TEXT,start_time INTEGER,partial_id INTEGER,status TEXT )");
        // ON CONFLICT IGNORE means inserting an existing features_flags_key keeps the old row
        // silently, with no error and no replacement.
        database.execSQL("CREATE TABLE IF NOT EXISTS features_flags ( "
                + "features_flags_id INTEGER PRIMARY KEY  AUTOINCREMENT ,features_flags_key TEXT NOT NULL,"
                + "features_flags_value TEXT NULL , UNIQUE (features_flags_key) ON CONFLICT IGNORE);");
        // Because session_serial is UNIQUE, a session has at most one flags row. The cascade
        // deletes that row with its session only when SQLite foreign keys are enabled on the
        // connection.
        database.execSQL("CREATE TABLE IF NOT EXISTS session_features_flags_table ( "
                + "id INTEGER PRIMARY KEY  AUTOINCREMENT ,session_serial INTEGER UNIQUE ,features_flags_array TEXT, "
                + "CONSTRAINT session_serial_foreign_key FOREIGN KEY (session_serial) REFERENCES session_table(session_serial) ON DELETE CASCADE);");
    }

    /**
     * IF EXISTS lets this run on a database where some or all of the tables are missing, without
     * an error.
     */
    public void dropTables() {
        for (String table : TABLES) {
            database.execSQL("DROP TABLE IF EXISTS " + table);
        }
    }
}
