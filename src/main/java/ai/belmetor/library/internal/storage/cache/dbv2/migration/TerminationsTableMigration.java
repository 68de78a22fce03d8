/*
 * Adds terminations_table as the version-6 step. applyMigration passes a Function0 holding the
 * CREATE statement to runMigration. nextMigration yields the version-5 NonFatalTableMigration
 * built lazily on the same database, and getVersion reports 6.
 */
package ai.belmetor.library.internal.storage.cache.dbv2.migration;

import android.database.sqlite.SQLiteDatabase;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;


/**
 * Adds the terminations table for database version 6
 */
public final class TerminationsTableMigration extends DatabaseMigration {
    private final SQLiteDatabase database;
    private final Lazy schemaLazy;

    public TerminationsTableMigration(SQLiteDatabase database) {
        super(database);
        this.database = database;
        // The NonFatalTableMigration is created on the first nextMigration call, and that instance
        // is returned on every later call.
        this.schemaLazy = LazyKt.lazy(new Function0() {
            @Override
            public final NonFatalTableMigration invoke() {
                return new NonFatalTableMigration(getDatabase());
            }
        });
    }

    @Override
    public void applyMigration() {
        runMigration(new Function0() {
            /**
             * add terminations_table
             */
            public final void createTable() {
                // IF NOT EXISTS keeps any existing terminations_table along with its rows. id has
                // no primary key, so repeated ids are allowed, and uuid defaults to null.
                getDatabase().execSQL(
                        "CREATE TABLE IF NOT EXISTS terminations_table (" +
                                " id INTEGER," +
                                "temporary_server_token TEXT," +
                                "termination_state TEXT," +
                                "state TEXT," +
                                "uuid TEXT DEFAULT NULL" +
                                ")"
                );
            }

            @Override
            public Object invoke() {
                createTable();
                // Unit.INSTANCE satisfies Function0's return type, since createTable returns
                // nothing.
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
        return 6;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
