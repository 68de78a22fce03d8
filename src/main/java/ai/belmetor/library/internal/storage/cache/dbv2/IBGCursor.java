package ai.belmetor.library.internal.storage.cache.dbv2;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * A cursor over rows read through {@link IBGDbManager}; callers close it when done.
 */
public final class IBGCursor extends CursorWrapper {
    public IBGCursor(Cursor cursor) {
        super(cursor);
    }
}
