package unnamed;

public abstract class SqlUtils {
    /**
     * SQLite changes() gives the rows modified by the latest INSERT, UPDATE or DELETE on this
     * connection.
     */
    public static final int getChangesCount(ResourceOpener resourceOpener) {
        RowCursor open = resourceOpener.open("SELECT changes()");
        long changes;
        try {
            open.step();
            changes = open.getLong(0);
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                jp.a(open, th);
            }
        }
        jp.a(open, null);
        return (int) changes;
    }
}
