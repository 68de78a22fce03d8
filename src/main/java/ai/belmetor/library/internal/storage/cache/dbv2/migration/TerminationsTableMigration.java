package ai.belmetor.library.internal.storage.cache.dbv2.migration;

import android.database.sqlite.SQLiteDatabase;

import unnamed.dt3;
import unnamed.ok8;
import unnamed.ot3;
import unnamed.wt2;

/**
 * Adds the terminations table for database version 6
 */
public final class TerminationsTableMigration extends DatabaseMigration {
    private final SQLiteDatabase database;
    private final dt3 schemaLazy;

    public TerminationsTableMigration(SQLiteDatabase database) {
        super(database);
        this.database = database;
        this.schemaLazy = ot3.a(new wt2() {
            @Override
            public final NonFatalTableMigration invoke() {
                return new NonFatalTableMigration(getDatabase());
            }
        });
    }

    @Override
    public void applyMigration() {
        runMigration(new wt2() {
            /**
             * add terminations_table
             */
            public final void createTable() {
                // id is neither a primary key nor unique, so duplicates are allowed. If
                // terminations_table already exists, IF NOT EXISTS leaves it with whatever columns
                // it had. The version 9 reset drops it and rebuilds it with these same columns.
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
                return ok8.a;
            }
        });
    }

    @Override
    public Migration nextMigration() {
        // The step after version 6 is the version 5 non_fatal rebuild.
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
