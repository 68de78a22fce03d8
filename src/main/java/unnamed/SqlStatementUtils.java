/*
 * executeStatement opens a RowCursor for the statement and calls isAfterLast on it. It then closes
 * the cursor through Closeables.closeFinally, passing along any error. throwSqlError always throws
 * an SQLException, so its Void result is never returned.
 */
package unnamed;

import android.database.SQLException;

public abstract class SqlStatementUtils {
    public static final void executeStatement(ResourceOpener opener, String statement) {
        RowCursor cursor = opener.open(statement);

        try {
            cursor.isAfterLast();
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                Closeables.closeFinally(cursor, e);
            }
        }

        Closeables.closeFinally(cursor, null);
    }

    public static final Void throwSqlError(int code, String message) {
        // Example: code 5 with message "busy" gives "Error code: 5, message: busy"; with a null
        // message it gives only "Error code: 5".
        StringBuilder builder = new StringBuilder("Error code: " + code);
        if (message != null) {
            builder.append(", message: "+ message);
        }

        String text = builder.toString();
        throw new SQLException(text);
    }
}
