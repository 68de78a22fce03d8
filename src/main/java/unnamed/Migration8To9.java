package unnamed;

/**
 * Adds the run_in_foreground column to the workspec table.
 */
public final class Migration8To9 extends SqlMigration {
    public static final Migration8To9 INSTANCE = new Migration8To9();

    public Migration8To9() {
        super(8, 9);
    }

    /**
     * Migrates [database] to the specified version.
     */
    @Override
    public void migrate2(SupportDatabase database) {
        // Existing rows get 0. SQLite cannot add a NOT NULL column without a default to a table
        // that has rows.
        database.execSQLNoArgs("ALTER TABLE workspec ADD COLUMN `run_in_foreground` INTEGER NOT NULL DEFAULT 0");
    }
}
