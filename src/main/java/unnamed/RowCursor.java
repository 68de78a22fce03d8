/*
 * Reads columns of the current row and binds parameters by index; AutoCloseable allows use in
 * try-with-resources.
 */
package unnamed;

public interface RowCursor extends AutoCloseable {
    void bindNull(int position);

    void bindLong(int columnIndex, long v);

    boolean isNull(int columnIndex);

    String getColumnName(int columnIndex);

    boolean isAfterLast();

    void reset();

    byte[] getBlob(int columnIndex);

    @Override
    void close();

    void bindString(int index, String innerKey);

    long getLong(int columnIndex);

    int getColumnCount();

    String getString(int columnIndex);

    void bindBlob(int position, byte[] array);

    /**
     * Booleans are read as integers: any nonzero value, such as 1 or -1, is true.
     */
    default boolean getBoolean(int columnIndex) {
        return getLong(columnIndex) != 0L;
    }
}
