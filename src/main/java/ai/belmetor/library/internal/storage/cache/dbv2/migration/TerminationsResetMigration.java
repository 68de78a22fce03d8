/*
 * Resets termination data as the version-9 step. It drops terminations_table, deletes the
 * termination state files on disk, creates the table again and finally drops both non-fatal
 * tables. The work runs inside one Function0 passed to runMigration. nextMigration yields a lazily
 * built CleanupMigrationSchema on the same database, and getVersion reports 9.
 */
package ai.belmetor.library.internal.storage.cache.dbv2.migration;

import ai.belmetor.library.internal.storage.DiskUtils;

import android.database.sqlite.SQLiteDatabase;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;


/**
 * Resets the terminations table and drops the non-fatal tables for database version 9
 */
public final class TerminationsResetMigration extends DatabaseMigration {
    private final SQLiteDatabase database;
    private final Lazy schemaLazy;

    public TerminationsResetMigration(SQLiteDatabase database) {
        super(database);
        this.database = database;
        // The CleanupMigrationSchema is built on the first nextMigration call and reused on later
        // ones.
        this.schemaLazy = LazyKt.lazy(new Function0() {
            @Override
            public final CleanupMigrationSchema invoke() {
                return new CleanupMigrationSchema(getDatabase());
            }
        });
    }

    @Override
    public void applyMigration() {
        runMigration(new Function0() {
            /**
             * recreates the termination table, deletes termination state files and drops non-fatal tables
             */
            public final void resetTables() {
                SQLiteDatabase database = getDatabase();
                // Dropping first empties the table and lets the CREATE below apply its column set
                // even when an older terminations_table exists.
                database.execSQL("DROP TABLE IF EXISTS terminations_table");
                // The state files are deleted after the table is dropped and before it is
                // recreated, so neither the old rows nor the files outlive this step.
                DiskUtils.deleteAppTerminationsStateFiles();
                // The column set is the same as the one version 6 creates. id is INTEGER without a
                // primary key, so duplicate ids are accepted, and uuid stays null unless supplied.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS terminations_table (" +
                                " id INTEGER," +
                                "temporary_server_token TEXT," +
                                "termination_state TEXT," +
                                "state TEXT," +
                                "uuid TEXT DEFAULT NULL" +
                                ")"
                );
                // Both drops use IF EXISTS, so this step also succeeds when either non-fatal table
                // is already gone.
                database.execSQL("DROP TABLE IF EXISTS non_fatal");
                database.execSQL("DROP TABLE IF EXISTS non_fatal_occurrence");
            }

            @Override
            public Object invoke() {
                resetTables();
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public Migration nextMigration() {
        return (Migration) schemaLazy.getValue();
    }

    @Override
    public int getVersion() {
        return 9;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
