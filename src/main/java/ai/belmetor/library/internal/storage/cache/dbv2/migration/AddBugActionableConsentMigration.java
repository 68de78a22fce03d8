/*
 * Adds a nullable actionable_consent text column to bugs_table as schema step 16. When the stored
 * version is below 16, migrate runs the version 15 step and every older step still needed before
 * this one, so columns appear in version order. Existing bug rows read NULL in the new column.
 */
package ai.belmetor.library.internal.storage.cache.dbv2.migration;

import android.database.sqlite.SQLiteDatabase;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;


/**
 * The migration that adds the `actionable_consent` column to the bugs table.
 */
public final class AddBugActionableConsentMigration extends DatabaseMigration {
    private final SQLiteDatabase database;
    /**
     * Built only on first access, so the version 15 step is never constructed when the recursion
     * stops at this one.
     */
    private final Lazy next$delegate;

    public AddBugActionableConsentMigration(SQLiteDatabase database) {
        super(database);
        this.database = database;
        next$delegate = LazyKt.lazy(new Function0() {
           @Override
            public CreateFeatureFlagsTablesMigration invoke() {
                return new CreateFeatureFlagsTablesMigration(getDatabase());
            }
         });
    }

    @Override
    public int getVersion() {
        return 16;
    }

    @Override
    public void applyMigration() {
        runMigration(new Function0() {

            public void run() {
                SQLiteDatabase database = getDatabase();
                // SQLite rejects adding a column that already exists, so this must run only on
                // databases below version 16, which the version check in migrate enforces.
                String sql = "ALTER TABLE bugs_table ADD COLUMN actionable_consent TEXT DEFAULT NULL";
                database.execSQL(sql);
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }
         });
    }

    @Override
    public Migration nextMigration() {
       return (Migration) next$delegate.getValue();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
