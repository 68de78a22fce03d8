/*
 * Rebuilds the non_fatal table as the version-5 step. It empties non_fatal_occurrence, drops
 * non_fatal and creates it again with the columns below, all through one Function0 given to
 * runMigration. nextMigration yields the version-4 FatalHangsTableMigration, built lazily on the
 * same database.
 */
package ai.belmetor.library.internal.storage.cache.dbv2.migration;

import android.database.sqlite.SQLiteDatabase;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;


/**
 * Recreates the non_fatal table for database version 5
 */
public final class NonFatalTableMigration extends DatabaseMigration {
    private final SQLiteDatabase database;
    private final Lazy schemaLazy;

    public NonFatalTableMigration(SQLiteDatabase database) {
        super(database);
        this.database = database;
        // The FatalHangsTableMigration is created on the first nextMigration call, and that
        // instance is returned on later calls.
        this.schemaLazy = LazyKt.lazy(new Function0() {
            @Override
            public final FatalHangsTableMigration invoke() {
                return new FatalHangsTableMigration(getDatabase());
            }
        });
    }

    @Override
    public void applyMigration() {
        runMigration(new Function0() {
            /**
             * clears non_fatal_occurrence and recreates non_fatal
             */
            public final void createTable() {
                // This DELETE has no IF EXISTS, so non_fatal_occurrence must already exist.
                // Otherwise SQLite raises an error and the DROP and CREATE below do not run. Only
                // the rows are cleared; the table itself is kept.
                getDatabase().execSQL("DELETE FROM non_fatal_occurrence");
                // Dropping first loses every existing non_fatal row and makes the CREATE below
                // always build this column set, since IF NOT EXISTS then has no table to skip.
                getDatabase().execSQL("DROP TABLE IF EXISTS non_fatal");
                // AUTOINCREMENT makes SQLite hand out rising ids that are not reused after
                // deletes. priority is 0 for rows inserted without one.
                getDatabase().execSQL(
                        "CREATE TABLE IF NOT EXISTS non_fatal (" +
                                " id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                "exception_type TEXT," +
                                "declaring_class TEXT," +
                                "file_name TEXT," +
                                "method_name TEXT," +
                                "message TEXT," +
                                "stackTrace TEXT," +
                                "line_number INTEGER," +
                                "priority INTEGER DEFAULT 0" +
                                ")"
                );
            }

            @Override
            public Object invoke() {
                createTable();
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
        return 5;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
