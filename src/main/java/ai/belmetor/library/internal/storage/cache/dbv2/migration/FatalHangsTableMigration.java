/*
 * Creates fatal_hangs_table as the version-4 step. Its nextMigration leads to BugsTableMigration,
 * the version-3 step, so following nextMigration walks down the versions. applyMigration wraps the
 * CREATE statement in a Function0 and passes it to runMigration, and getVersion reports 4.
 */
package ai.belmetor.library.internal.storage.cache.dbv2.migration;

import android.database.sqlite.SQLiteDatabase;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;


/**
 Adds required tables for database version 4
 */
public final class FatalHangsTableMigration extends DatabaseMigration {
    private final SQLiteDatabase database;
    private final Lazy schemaLazy;

    public FatalHangsTableMigration(SQLiteDatabase database) {
        super(database);
        this.database = database;
        // The version-3 BugsTableMigration is built once, on the first nextMigration call, and
        // reused after that. It shares this migration's database.
        this.schemaLazy = LazyKt.lazy(new Function0() {
            @Override
            public final BugsTableMigration invoke() {
                return new BugsTableMigration(getDatabase());
            }
        });
    }

    @Override
    public void applyMigration() {
        runMigration(new Function0() {
            /**
             * Adds required tables to database
             */
            public final void createTable() {
                // Unlike bugs_table, id here has no primary key, so SQLite accepts several rows
                // with the same id. uuid is null unless an insert supplies it, and IF NOT EXISTS
                // turns a repeat of this step into a no-op.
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
                // Function0 needs a value, so Unit.INSTANCE is returned.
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
        return 4;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
