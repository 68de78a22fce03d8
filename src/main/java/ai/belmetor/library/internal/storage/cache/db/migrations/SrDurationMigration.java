/*
 * Adds sr_duration_micros to apm_compose_spans when given a non-null database.
 */
package ai.belmetor.library.internal.storage.cache.db.migrations;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

public final class SrDurationMigration implements Migration {

    @Override
    public void migrate(@Nullable SQLiteDatabase db) {
        if (db == null) return;
        addSrDurationColumn(db);
    }

    private final void addSrDurationColumn(SQLiteDatabase db) {
        // No DEFAULT is given, so existing rows hold NULL. The column is added unconditionally and
        // must not already exist.
        db.execSQL(
            "ALTER TABLE apm_compose_spans ADD COLUMN sr_duration_micros  INTEGER"
        );
    }
}
