/*
 * Adds two frustrating experience id columns to bugs_table as schema step 17, after step 16 and
 * before step 18. Existing bug rows read 0 for the integer initial id and NULL for the text
 * backend id. Both statements share one runMigration block, so a failure in the second is logged
 * and rethrown after the first has already executed.
 */
package ai.belmetor.library.internal.storage.cache.dbv2.migration;

import android.database.sqlite.SQLiteDatabase;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;


/**
 * The migration that adds the frustrating experience id columns to the bugs table.
 */
public final class AddFrustratingExperienceColumnsMigration extends DatabaseMigration {
    private final SQLiteDatabase database;
    private final Lazy next$delegate;

    public AddFrustratingExperienceColumnsMigration(SQLiteDatabase database) {
        super(database);
        this.database = database;
        next$delegate = LazyKt.lazy(new Function0() {
           @Override
            public AddBugActionableConsentMigration invoke() {
                return new AddBugActionableConsentMigration(getDatabase());
            }
         });
    }

    @Override
    public int getVersion() {
        return 17;
    }

    @Override
    public void applyMigration() {
        runMigration(new Function0() {

            public void run() {
                SQLiteDatabase database = getDatabase();
                // Old rows and new rows inserted without this value read 0, not NULL.
                String sql = "ALTER TABLE bugs_table ADD COLUMN initial_frustrating_experience_id INTEGER DEFAULT 0";
                database.execSQL(sql);
                sql = "ALTER TABLE bugs_table ADD COLUMN backend_frustrating_experience_id TEXT DEFAULT NULL";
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
