/*
 * Adds an sr_enabled integer column to session_table as schema step 13, defaulting to 1 for
 * existing rows and for new rows without a value. It runs after step 12, which creates the replay
 * metadata table, and before step 14. Errors are logged with version 13 and rethrown.
 */
package ai.belmetor.library.internal.storage.cache.dbv2.migration;

import android.database.sqlite.SQLiteDatabase;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;


/**
 * The migration that adds the `sr_enabled` column to the sessions table.
 */
public final class AddSessionReplayEnabledMigration extends DatabaseMigration {
    private final SQLiteDatabase database;
    private final Lazy next$delegate;

    public AddSessionReplayEnabledMigration(SQLiteDatabase database) {
        super(database);
        this.database = database;
        next$delegate = LazyKt.lazy(new Function0() {
           @Override
            public CreateSessionReplayMetadataMigration invoke() {
                // Created lazily, so the version 12 step and the steps below it are built only
                // when migrate needs them.
                return new CreateSessionReplayMetadataMigration(getDatabase());
            }
         });
    }

    @Override
    public int getVersion() {
        return 13;
    }

    @Override
    public void applyMigration() {
        runMigration(new Function0() {

            public void run() {
                String rawSQL = "ALTER TABLE session_table ADD COLUMN sr_enabled  INTEGER DEFAULT 1";
                getDatabase().execSQL(rawSQL);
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
