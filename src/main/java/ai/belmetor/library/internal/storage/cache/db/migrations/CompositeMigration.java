/*
 * Runs a fixed sequence of migrations against one database, in the order passed to the
 * constructor.
 */
package ai.belmetor.library.internal.storage.cache.db.migrations;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

public class CompositeMigration implements Migration {
    private final Migration[] migrations;

    public CompositeMigration(@NonNull Migration... migrations) {
        this.migrations = migrations;
    }

    @Override
    public void migrate(@NonNull SQLiteDatabase db) {
        if (migrations.length == 0) {
            // Without explicit migrations, fall back to the default migration.
            new DefaultMigration().migrate(db);
            return;
        }
        // Each child runs in array order, and an exception from one propagates so the remaining
        // ones do not run.
        for (Migration migration : migrations) {
            migration.migrate(db);
        }
    }
}
