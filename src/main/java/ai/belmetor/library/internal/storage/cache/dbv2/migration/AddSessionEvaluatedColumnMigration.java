/*
 * Adds sr_evaluated to session_table and moves replay metadata rows from OFFLINE to READY_FOR_SYNC
 * as schema step 18, the highest step shown. Because migrate recurses to lower versions first,
 * step 12 has created session_replay_metadata before this update runs on a database that started
 * below version 12. Both changes share one runMigration block, so a failed update is logged with
 * version 18 and rethrown after the column has already been added.
 */
package ai.belmetor.library.internal.storage.cache.dbv2.migration;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;


/**
 * The migration that adds the `sr_evaluated` column to the sessions table and marks offline
 * session replay metadata as ready for sync.
 */
public final class AddSessionEvaluatedColumnMigration extends DatabaseMigration {
    private final SQLiteDatabase database;
    private final Lazy next$delegate;

    public AddSessionEvaluatedColumnMigration(SQLiteDatabase database) {
        super(database);
        this.database = database;
        next$delegate = LazyKt.lazy(new Function0() {
           @Override
            public AddFrustratingExperienceColumnsMigration invoke() {
                return new AddFrustratingExperienceColumnsMigration(getDatabase());
            }
         });
    }

    @Override
    public int getVersion() {
        return 18;
    }

    @Override
    public void applyMigration() {
        runMigration(new Function0() {

            public void run() {
                SQLiteDatabase sessionDatabase = getDatabase();
                // Every existing session row gets 1 in the new column.
                String sql = "ALTER TABLE session_table ADD COLUMN sr_evaluated   INTEGER  DEFAULT 1";
                sessionDatabase.execSQL(sql);
                // This is the same connection as above, so the column change and the status update
                // go to one database.
                SQLiteDatabase replayDatabase = getDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("status", "READY_FOR_SYNC");
                Unit unit = Unit.INSTANCE;
                // The status is bound through the argument array. Rows with any other status are
                // left unchanged, and when there are no OFFLINE rows the update changes nothing.
                replayDatabase.update("session_replay_metadata", contentValues, "status = ?", new String[]{"OFFLINE"});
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
