/*
 * Handle to a database: executing SQL with or without bind arguments, running transactions,
 * updating rows, compiling statements, querying and closing. Closeable allows use in
 * try-with-resources.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;
import java.util.List;

public interface SupportDatabase extends Closeable {
    String getPath();

    void setTransactionSuccessful();

    void execSQL(@NonNull String sql, @NonNull Object[] bindArgs);

    void endTransaction();

    int update(@NonNull String table, int conflictAlgorithm, @NonNull ContentValues values, @Nullable String whereClause, @NonNull Object[] whereArgs);

    boolean isOpen();

    boolean inTransaction();

    void beginTransaction();

    @NonNull
    PrioritizedTask compileStatement(@NonNull String sql);

    /**
     * Falls back to beginTransaction, so an implementation without a non-exclusive mode starts an
     * ordinary transaction instead.
     */
    default void beginTransactionNonExclusive() {
        beginTransaction();
    }

    void closeDatabase();

    boolean isDbLockedByCurrentThread();

    @NonNull
    Cursor query(@NonNull KeyedSource query);

    @Nullable
    List getAttachedDbs();

    void execSQLNoArgs(@NonNull String sql);
}
