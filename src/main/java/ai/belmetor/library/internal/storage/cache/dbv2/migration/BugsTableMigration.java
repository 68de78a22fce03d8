/*
 * Creates bugs_table as the version-3 step in a chain of schema migrations, where each step's
 * nextMigration yields the step below it. applyMigration wraps the CREATE statement in a Function0
 * and hands it to runMigration from DatabaseMigration. nextMigration returns a BugsMigrationSchema
 * built lazily on the same database, and getVersion reports 3.
 */
package ai.belmetor.library.internal.storage.cache.dbv2.migration;

import android.database.sqlite.SQLiteDatabase;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;


/**
 Adds required tables for database version 3
 */
public final class BugsTableMigration extends DatabaseMigration {
    private final SQLiteDatabase database;
    private final Lazy schemaLazy;

    public BugsTableMigration(SQLiteDatabase database) {
        super(database);
        this.database = database;
        // The Lazy builds the BugsMigrationSchema on the first nextMigration call and returns that
        // same instance on every later call. If nextMigration is never called, nothing is built.
        this.schemaLazy = LazyKt.lazy(new Function0() {
            @Override
            public final BugsMigrationSchema invoke() {
                return new BugsMigrationSchema(getDatabase());
            }
        });
    }

    @Override
    public void applyMigration() {
        runMigration(new Function0() {
            /** Adds required tables to database */
            public final void createTable() {
                // IF NOT EXISTS leaves an existing bugs_table and its schema untouched, so
                // repeating this step does not fail. The text primary key on id makes SQLite
                // reject a second row with the same id.
                getDatabase().execSQL(
                        "CREATE TABLE IF NOT EXISTS bugs_table (" +
                                " id TEXT PRIMARY KEY," +
                                "temporary_server_token TEXT," +
                                "type TEXT," +
                                "message TEXT," +
                                "state TEXT," +
                                "bug_state TEXT," +
                                "view_hierarchy TEXT," +
                                "categories_list TEXT," +
                                "connection_error TEXT DEFAULT NULL," +
                                "actionable_consent TEXT DEFAULT NULL," +
                                "initial_frustrating_experience_id INTEGER," +
                                "backend_frustrating_experience_id TEXT DEFAULT NULL " +
                                ")"
                );
            }

            @Override
            public Object invoke() {
                createTable();
                // Function0 must return a value, so the body returns Unit.INSTANCE after
                // createTable, which itself returns nothing.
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
        return 3;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
