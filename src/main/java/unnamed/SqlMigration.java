package unnamed;

/**
 * Base class for a schema migration that moves a database from {@link #startVersion}
 * to {@link #endVersion}. Subclasses override one of the {@code migrate} overloads.
 */
public abstract class SqlMigration {
    /**
     * The version pair is stored as given; nothing here checks that endVersion differs from or
     * exceeds startVersion.
     */
    public final int startVersion;
    public final int endVersion;

    public SqlMigration(int startVersion, int endVersion) {
        this.startVersion = startVersion;
        this.endVersion = endVersion;
    }

    /**
     * Runs the migration on a connection. By default only connections that wrap a
     * {@link SupportDatabase} are handled; their database is passed on to
     * {@link #migrate(SupportDatabase)}. Any other connection requires an override.
     */
    public void migrate(SQLiteConnection connection) {
        // A connection from a provided driver has no SupportDatabase behind it, so the default
        // path fails instead of skipping the migration.
        if (!(connection instanceof SupportDatabaseConnection)) {
            throw new NotImplementedError("Migration functionality with a provided SQLiteDriver requires overriding the migrate(SQLiteConnection) function.");
        }
        // The cast cannot fail once the instanceof check above has passed.
        migrate(((SupportDatabaseConnection) connection).getDatabase());
    }

    /**
     * Runs the migration on a database. Throws unless overridden by the subclass.
     */
    public void migrate(SupportDatabase db) {
        throw new NotImplementedError("Migration functionality with a SupportSQLiteDatabase (without a provided SQLiteDriver) requires overriding the migrate(SupportSQLiteDatabase) function.");
    }

}
