package ai.belmetor.library.internal.storage.cache.db.userAttribute;

import ai.belmetor.library.Belmetor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class UserAttributeCacheManager {
    private static final String TABLE = "user_attributes";
    private static SQLiteOpenHelper helper;

    private UserAttributeCacheManager() {
    }

    private static synchronized SQLiteDatabase database() {
        if (helper == null) {
            Context context = Belmetor.getApplicationContext();
            helper = new SQLiteOpenHelper(context, "belmetor_user_attributes.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, value TEXT, type INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    public static void insert(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        values.put("type", 0);
        database().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static String retrieve(String key) {
        try (Cursor cursor = database().query(TABLE, new String[]{"value"}, "key = ?", new String[]{key}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public static java.util.HashMap<String, String> retrieveAll() {
        java.util.HashMap<String, String> attributes = new java.util.HashMap<>();
        try (Cursor cursor = database().query(TABLE, new String[]{"key", "value"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                attributes.put(cursor.getString(0), cursor.getString(1));
            }
        }
        return attributes;
    }

    public static void delete(String key) {
        database().delete(TABLE, "key = ?", new String[]{key});
    }

    public static int getType(String key) {
        try (Cursor cursor = database().query(TABLE, new String[]{"type"}, "key = ?", new String[]{key}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }
}
