/*
 * Template for inserting one record: subclasses name the table and fill the cursor. insertRecord
 * opens the cursor, writes, steps and closes it, then returns the changes count from SqlUtils.
 */
package unnamed;

public abstract class RecordWriter {
    /**
     * A null record returns 0 without opening anything; getClass() rejects a null opener with
     * NullPointerException.
     */
    public final int insertRecord(ResourceOpener resourceOpener, Object record) {
        resourceOpener.getClass();
        if (record == null) {
            return 0;
        }
        RowCursor rowCursor = resourceOpener.open(getTableName());
        try {
            writeRecord(rowCursor, record);
            rowCursor.step();
        } catch (Throwable error) {
            try {
                throw error;
            } finally {
                CloseableKt.closeFinally(rowCursor, error);
            }
        }
        CloseableKt.closeFinally(rowCursor, null);
        return SqlUtils.getChangesCount(resourceOpener);
    }

    public abstract String getTableName();

    public abstract void writeRecord(RowCursor rowCursor, Object record);
}
