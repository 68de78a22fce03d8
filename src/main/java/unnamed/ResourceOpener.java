/*
 * Opens a RowCursor for a key; close declares no checked exceptions.
 */
package unnamed;

public interface ResourceOpener extends AutoCloseable {

    RowCursor open(String key);

    @Override
    void close();
}
