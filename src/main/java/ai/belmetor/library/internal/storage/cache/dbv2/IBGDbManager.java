package ai.belmetor.library.internal.storage.cache.dbv2;

import ai.belmetor.library.internal.storage.cache.db.DatabaseManager;
import ai.belmetor.library.internal.storage.cache.db.SQLiteDatabaseWrapper;

import java.util.List;

/**
 * The SDK database as the stores built on {@link IBGContentValues}, {@link IBGWhereArg} and
 * {@link IBGCursor} use it; it works on the database that {@link DatabaseManager} opens.
 */
public final class IBGDbManager {
    private static IBGDbManager instance;

    private final DatabaseManager databaseManager;

    private IBGDbManager(DatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
    }

    /**
     * Throws, as {@link DatabaseManager#getInstance()} does, while the SDK has no application
     * context.
     */
    public static synchronized IBGDbManager getInstance() {
        if (instance == null) {
            instance = new IBGDbManager(DatabaseManager.getInstance());
        }
        return instance;
    }

    private SQLiteDatabaseWrapper database() {
        return databaseManager.openDatabase();
    }

    /**
     * Returns the new row's id, or -1 when the insert failed.
     */
    public long insert(String table, String nullColumnHack, IBGContentValues values) {
        return database().insert(table, nullColumnHack, values.toContentValues());
    }

    /**
     * Returns the number of rows updated.
     */
    public int update(String table, IBGContentValues values, String whereClause, List<IBGWhereArg> whereArgs) {
        return database().update(table, values.toContentValues(), whereClause, toArgs(whereArgs));
    }

    /**
     * Returns the number of rows deleted; a null where clause deletes every row.
     */
    public int delete(String table, String whereClause, List<IBGWhereArg> whereArgs) {
        return database().delete(table, whereClause, toArgs(whereArgs));
    }

    public IBGCursor query(String table, String[] columns, String selection, List<IBGWhereArg> selectionArgs,
                           String groupBy, String having, String orderBy, String limit) {
        return new IBGCursor(database().query(table, columns, selection, toArgs(selectionArgs), groupBy,
                having, orderBy, limit));
    }

    /**
     * Runs a statement that returns no rows, binding the arguments to its placeholders in order.
     */
    public void execSQL(String sql, Object[] bindArgs) {
        database().execSQL(sql, bindArgs);
    }

    private static String[] toArgs(List<IBGWhereArg> whereArgs) {
        if (whereArgs == null) {
            return null;
        }
        String[] args = new String[whereArgs.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = whereArgs.get(i).getValue();
        }
        return args;
    }
}
