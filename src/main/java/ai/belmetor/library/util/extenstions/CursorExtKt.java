/*
 * Reads typed values from the current row of an Android Cursor, looking columns up by name or by
 * index.
 */
package ai.belmetor.library.util.extenstions;

import android.database.Cursor;

public final class CursorExtKt {
    public static final boolean getBoolean(Cursor cursor, int i) {
        return IntExtKt.toBoolean(cursor.getInt(i));
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the column name is absent, so
     * every by-name getter here fails loudly on a missing column instead of reading index -1.
     */
    public static final boolean getBoolean(Cursor cursor, String str) {
        return IntExtKt.toBoolean(cursor.getInt(cursor.getColumnIndexOrThrow(str)));
    }

    public static final int getInt(Cursor cursor, String str) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(str));
    }

    public static final long getLong(Cursor cursor, String str) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(str));
    }

    public static final String getNullableString(Cursor cursor, String str) {
        return cursor.getString(cursor.getColumnIndexOrThrow(str));
    }

    public static final String getString(Cursor cursor, String str) {
        int columnIndexOrThrow = cursor.getColumnIndexOrThrow(str);
        String string = cursor.getString(columnIndexOrThrow);
        return string;
    }
}
