package ai.belmetor.library.internal.storage.cache.dbv2.migration;

import android.database.sqlite.SQLiteDatabase;

import unnamed.dt3;
import unnamed.ok8;
import unnamed.ot3;
import unnamed.wt2;

/**
 Adds required tables for database version 4
 */
public final class FatalHangsTableMigration extends DatabaseMigration {
    private final SQLiteDatabase database;
    private final dt3 schemaLazy;

    public FatalHangsTableMigration(SQLiteDatabase database) {
        super(database);
        this.database = database;
        this.schemaLazy = ot3.a(new wt2() {
            @Override
            public final BugsTableMigration invoke() {
                return new BugsTableMigration(getDatabase());
            }
        });
    }

    @Override
    public void applyMigration() {
        runMigration(new wt2() {
            /**
             * Adds required tables to database
             */
            public final void createTable() {
                // Unlike bugs_table, id here is neither a primary key nor unique, so several rows
                // may share an id. IF NOT EXISTS leaves an existing table and its columns
                // untouched.
                getDatabase().execSQL(
                        "CREATE TABLE IF NOT EXISTS fatal_hangs_table (" +
                                " id TEXT," +
                                "temporary_server_token TEXT," +
                                "message TEXT," +
                                "fatal_hang_state TEXT," +
                                "state TEXT," +
                                "main_thread_details TEXT," +
                                "threads_details TEXT," +
                                "last_activity TEXT," +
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
        // The step after version 4 is the version 3 bugs migration built by the factory above.
        return (Migration) schemaLazy.getValue();
    }

    @Override
    public int getVersion() {
        return 4;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
