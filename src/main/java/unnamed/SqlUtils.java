/*
 * Runs SQLite's changes() through a RowCursor to get the number of rows the last completed write
 * statement changed, closing the cursor whether the read succeeds or throws.
 */
package unnamed;

import kotlin.jdk7.AutoCloseableKt;

public abstract class SqlUtils {
    public static final int getChangesCount(ResourceOpener resourceOpener) {
        RowCursor open = resourceOpener.open("SELECT changes()");
        long changes;
        try {
            open.isAfterLast();
            changes = open.getLong(0);
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                AutoCloseableKt.closeFinally(open, th);
            }
        }
        AutoCloseableKt.closeFinally(open, null);
        return (int) changes;
    }
}
