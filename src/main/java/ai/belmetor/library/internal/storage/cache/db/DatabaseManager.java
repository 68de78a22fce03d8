package ai.belmetor.library.internal.storage.cache.db;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.internal.storage.cache.dbv2.migration.SchemaManager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens the SDK's database, one helper for the whole process. */
public class DatabaseManager {
    private static DatabaseManager instance;
    private final SQLiteOpenHelper helper;

    private DatabaseManager(Context context) {
        helper = new SQLiteOpenHelper(context, "belmetor.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                new SchemaManager(db).createTables();
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Throws IllegalStateException before the SDK has an application context. */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            Context context = Belmetor.getApplicationContext();
            if (context == null) {
                throw new IllegalStateException("Belmetor has no application context yet");
            }
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    public synchronized SQLiteDatabaseWrapper openDatabase() {
        return new SQLiteDatabaseWrapper(helper.getWritableDatabase());
    }
}
