/*
 * Moves the schema from version 17 to 18 by adding two non-null integer columns to WorkSpec.
 */
package unnamed;

public final class WorkSpecOverrideMigration extends SqlMigration {
    public WorkSpecOverrideMigration() {
        super(17, 18);
    }

    @Override
    public void migrate3(ResourceOpener db) {
        // Existing rows receive Long.MAX_VALUE here and 0 in the generation column.
        SqlStatementUtils.executeStatement(db, 
           "ALTER TABLE `WorkSpec` ADD COLUMN "
            + "`next_schedule_time_override` INTEGER NOT NULL DEFAULT 9223372036854775807");
        SqlStatementUtils.executeStatement(db,
           "ALTER TABLE `WorkSpec` ADD COLUMN "
            + "`next_schedule_time_override_generation` INTEGER NOT NULL DEFAULT 0");
    }
}
