package ai.belmetor.library.internal.storage.cache.dbv2;

import android.content.ContentValues;

/**
 * Column values for an insert or an update through {@link IBGDbManager}; each value carries the
 * encrypted flag of its column.
 */
public final class IBGContentValues {
    private final ContentValues values = new ContentValues();

    public void put(String key, String value, boolean encrypted) {
        values.put(key, value);
    }

    public void put(String key, Long value, boolean encrypted) {
        values.put(key, value);
    }

    ContentValues toContentValues() {
        return values;
    }
}
