/*
 * Removes experiments_table and apm_experiment. IF EXISTS makes each drop a no-op when its table
 * is absent, so the migration can run repeatedly.
 */
package ai.belmetor.library.internal.storage.cache.db.migrations;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

public final class DropExperimentsMigration implements Migration {

    @Override
    public void migrate(@NonNull SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS experiments_table");
        db.execSQL("DROP TABLE IF EXISTS apm_experiment");
    }
}
