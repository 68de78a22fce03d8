/*
 * Creates two feature flag tables as schema step 15, after step 14 and before step 16.
 * features_flags holds one value per unique key, and session_features_flags_table holds one flag
 * array per session, linked to session_table through session_serial. Both statements use IF NOT
 * EXISTS, so tables that already exist are left untouched instead of raising an error.
 */
package ai.belmetor.library.internal.storage.cache.dbv2.migration;

import android.database.sqlite.SQLiteDatabase;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;


/**
 * The migration that creates features flags tables
 */
public final class CreateFeatureFlagsTablesMigration extends DatabaseMigration {

    private final SQLiteDatabase database;
    private final Lazy next$delegate;

    public CreateFeatureFlagsTablesMigration(SQLiteDatabase database) {
        super(database);
        this.database = database;
        this.next$delegate = LazyKt.lazy(
                new Function0() {
                    @Override
                    public AddBugConnectionErrorMigration invoke() {
                        return new AddBugConnectionErrorMigration(getDatabase());
                    }
                }
        );
    }

    @Override
    public int getVersion() {
        return 15;
    }

    @Override
    public void applyMigration() {
        runMigration(new Function0() {
            public void run() {
                // ON CONFLICT IGNORE makes an insert with an existing key skip silently, so the
                // first stored row for a key stays in place and inserting a duplicate never
                // replaces it.
                getDatabase().execSQL("CREATE TABLE IF NOT EXISTS features_flags ( " +
                        "features_flags_id INTEGER PRIMARY KEY  AUTOINCREMENT ," +
                        "features_flags_key TEXT NOT NULL," +
                        "features_flags_value TEXT NULL" +
                        " , UNIQUE (features_flags_key) ON CONFLICT IGNORE" +
                        ");");
                // session_serial is UNIQUE, which allows one row per session. The cascade deletes
                // a session's flags together with its session row, but only when SQLite foreign
                // key enforcement is enabled on the connection.
                getDatabase().execSQL("CREATE TABLE IF NOT EXISTS session_features_flags_table ( " +
                        "id INTEGER PRIMARY KEY  AUTOINCREMENT ," +
                        "session_serial INTEGER UNIQUE " +
                        ",features_flags_array TEXT, CONSTRAINT session_serial_foreign_key FOREIGN KEY (session_serial) REFERENCES session_table(session_serial) ON DELETE CASCADE);");
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }
        }
        );
    }

    @Override
    public Migration nextMigration() {
        return (Migration) next$delegate.getValue();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
