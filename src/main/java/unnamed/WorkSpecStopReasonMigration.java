/*
 * Schema step 18 to 19: adds a non-null integer stop_reason column to WorkSpec, defaulting
 * existing rows to -256.
 */
package unnamed;

public final class WorkSpecStopReasonMigration extends SqlMigration {
    public WorkSpecStopReasonMigration() {
        super(18, 19);
    }

    @Override
    public void migrate3(ResourceOpener db) {
        SqlStatementUtils.executeStatement(
            db,
            "ALTER TABLE `WorkSpec` ADD COLUMN `stop_reason` INTEGER NOT NULL DEFAULT -256"
        );
    }
}
