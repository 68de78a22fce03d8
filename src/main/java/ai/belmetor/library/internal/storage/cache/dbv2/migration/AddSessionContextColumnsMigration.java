/*
 * Adds three context columns to session_table as schema step 11, after step 10 and before step 12.
 * Existing sessions read -1 for session_random_id and NULL for locale and screen_size. The three
 * ALTER statements run in order inside one runMigration block, so an error in any of them is
 * logged with version 11 and rethrown.
 */
package ai.belmetor.library.internal.storage.cache.dbv2.migration;

import android.database.sqlite.SQLiteDatabase;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;


/**
 * The migration that adds new columns to the session table.
 */
public final class AddSessionContextColumnsMigration extends DatabaseMigration {
    private final SQLiteDatabase database;
    private final Lazy next$delegate;

    public AddSessionContextColumnsMigration(SQLiteDatabase database) {
        super(database);
        this.database = database;
        next$delegate = LazyKt.lazy(new Function0() {
           @Override
            public AddRatingDialogDetectionMigration invoke() {
                return new AddRatingDialogDetectionMigration(getDatabase());
            }
         });
    }

    @Override
    public int getVersion() {
        return 11;
    }

    @Override
    public void applyMigration() {
        runMigration( new Function0() {

            public void run() {
                SQLiteDatabase database = getDatabase();
                // Rows without an explicit value, including every session stored before this step,
                // read -1. SQL keywords are case-insensitive, so the mixed-case spelling is
                // accepted.
                String sql = "Alter Table session_table ADD COLUMN  session_random_id  INTEGER DEFAULT -1 ";
                database.execSQL(sql);
                sql = "ALTER TABLE session_table ADD COLUMN  locale  TEXT DEFAULT NULL ";
                database.execSQL(sql);
                sql = "ALTER TABLE session_table ADD COLUMN  screen_size  TEXT DEFAULT NULL ";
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
