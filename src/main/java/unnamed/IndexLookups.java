/*
 * Static pass-throughs that hand a cursor and a column name to ColumnResolver or IndexResolver and
 * return their int result unchanged.
 */
package unnamed;

// Resolves column indexes by name.
public abstract class IndexLookups {

    public static final int resolveCount(RowCursor collection, String columnName) {
        return ColumnResolver.resolveCount(collection, columnName);
    }


    public static final int resolveIndex(RowCursor cursor, String name) {
        return IndexResolver.resolveIndex(cursor, name);
    }

    public static final int resolveFlag(RowCursor collection, String columnName) {
        return ColumnResolver.resolveFlag(collection, columnName);
    }



}
