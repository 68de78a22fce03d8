/*
 * Creates the session_replay_metadata table as schema step 12, after step 11 and before step 13.
 * The table has no primary key or constraints, so duplicate rows are possible. Step 18 later
 * rewrites its status values from OFFLINE to READY_FOR_SYNC.
 */
package ai.belmetor.library.internal.storage.cache.dbv2.migration;

import android.database.sqlite.SQLiteDatabase;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;


/**
 * The migration that creates the session replay metadata table.
 */
public final class CreateSessionReplayMetadataMigration extends DatabaseMigration {
    private final SQLiteDatabase database;
    private final Lazy next$delegate;

    public CreateSessionReplayMetadataMigration(SQLiteDatabase database) {
        super(database);
        this.database = database;
        next$delegate = LazyKt.lazy(new Function0() {
           @Override
            public AddSessionContextColumnsMigration invoke() {
                // Step 11 sits below this one in the chain and is applied first.
                return new AddSessionContextColumnsMigration(getDatabase());
            }
         });
    }

    @Override
    public int getVersion() {
        return 12;
    }

    @Override
    public void applyMigration() {
        runMigration(new Function0() {

            public void run() {
                SQLiteDatabase database = getDatabase();
                // IF NOT EXISTS lets this statement succeed when the table is already present.
                String sql = "CREATE TABLE IF NOT EXISTS session_replay_metadata ( suuid TEXT,start_time INTEGER,partial_id INTEGER,status TEXT )";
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
