/*
 * Adds a user_modified flag to network_logs only when SchemaUtils reports the column missing, so
 * the migration can be rerun.
 */
package ai.belmetor.library.internal.storage.cache.db.migrations;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import ai.belmetor.library.internal.storage.cache.db.SchemaUtils;

/**
 * Adds the user_modified column to network_logs when it is missing.
 */
public final class NetworkLogUserModifiedMigration implements Migration {
    @Override
    public void migrate(@NonNull SQLiteDatabase db) {
        if (SchemaUtils.INSTANCE.columnExists(db, "network_logs", "user_modified")) return;
        // DEFAULT 0 gives rows already in network_logs a value of 0.
        String sql = "ALTER TABLE network_logs ADD COLUMN user_modified  BOOLEAN DEFAULT 0";
        db.execSQL(sql);
    }
}
