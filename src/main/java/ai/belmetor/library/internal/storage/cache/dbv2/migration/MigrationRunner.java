package ai.belmetor.library.internal.storage.cache.dbv2.migration;

import ai.belmetor.library.core.InstabugCore;

import android.database.sqlite.SQLiteDatabase;

public final class MigrationRunner {

    public static final MigrationRunner INSTANCE = new MigrationRunner();

    /**
     * responsible to create tables of new default database
     *
     * @param database database
     */
    public static final void createTables(SQLiteDatabase database) {
        new SchemaManager(database).createTables();
    }

    /**
     * responsible to drop tables of default database
     *
     * @param database database
     */
    public static final void dropTables(SQLiteDatabase database) {
        new SchemaManager(database).dropTables();
    }

    /**
     * runs the migrations starting from the given version; on failure drops the tables and reports the error
     *
     * @param database   database
     * @param oldVersion version to migrate from
     */
    public static final void runMigration(SQLiteDatabase database, int oldVersion) {
        try {
            // A null database is a silent no-op: nothing is migrated, dropped or reported.
            if (database == null) return;
            // The chain always starts at AddSessionEvaluatedColumnMigration, whatever oldVersion
            // is.
            INSTANCE.createMigrator(database).migrate(oldVersion);
        } catch (Exception e) {
            // Any failure drops the tables before reporting, for example "Couldn't run migration
            // on DB version 7". If dropTables itself throws, nothing is reported and the exception
            // escapes.
            dropTables(database);
            InstabugCore.reportError(e, "Couldn't run migration on DB version " + oldVersion);

        }
    }

    public final AddSessionEvaluatedColumnMigration createMigrator(final SQLiteDatabase database) {
        return new AddSessionEvaluatedColumnMigration(database);
    }

    private MigrationRunner() {
    }
}
