/*
 * A single shared migration passes 7 and 8 to SqlMigration and adds an index on
 * workspec.period_start_time. IF NOT EXISTS skips creation if the index is already there.
 */
package unnamed;

public final class WorkSpecPeriodStartIndexMigration extends SqlMigration {
    public static final WorkSpecPeriodStartIndexMigration INSTANCE = new WorkSpecPeriodStartIndexMigration();

    public WorkSpecPeriodStartIndexMigration() {
        super(7, 8);
    }

    @Override
    public void migrate2(SupportDatabase database) {
        String sql = "\n    CREATE INDEX IF NOT EXISTS `index_WorkSpec_period_start_time` ON `workspec`(`period_start_time`)\n    ";
        database.execSQLNoArgs(sql);
    }
}
