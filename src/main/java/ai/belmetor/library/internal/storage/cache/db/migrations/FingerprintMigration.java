/*
 * Adds a nullable TEXT fingerprint column to crashes_table unless a probe query shows it is
 * already there, so running it twice leaves the schema unchanged.
 */
package ai.belmetor.library.internal.storage.cache.db.migrations;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

public final class FingerprintMigration implements Migration {

    @Override
    public void migrate(@NonNull final SQLiteDatabase db) {
        if (hasFingerprintColumn(db)) return;

        String sql = "ALTER TABLE crashes_table ADD COLUMN fingerprint TEXT DEFAULT NULL;";
        db.execSQL(sql);
    }

    /**
     * Checks if fingerprint column already exists. Any failure counts as missing.
     */
    private boolean hasFingerprintColumn(@NonNull final SQLiteDatabase db) {
        try {
            boolean hasColumn = false;
            // LIMIT 0 returns no rows but still exposes the result's column names, which
            // getColumnIndex searches; -1 means the column is absent.
            Cursor cursor = db.rawQuery("SELECT * FROM crashes_table LIMIT 0", new String[]{});
            if (cursor != null) {
                try {
                    hasColumn = cursor.getColumnIndex("fingerprint") != -1;
                } finally {
                    cursor.close();
                }
            }
            return hasColumn;
        } catch (Throwable e) {
            // If crashes_table is missing, the probe throws and this returns false, and the ALTER
            // in migrate then fails instead.
            return false;
        }
    }
}
