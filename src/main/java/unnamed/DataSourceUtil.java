/*
 * Closes a data source if it is non-null, swallowing any IOException that close throws.
 */
package unnamed;

import java.io.IOException;

public abstract class DataSourceUtil {
    public static void closeQuietly(DataSource dataSource) {
        if (dataSource == null) {
            return;
        }
        try {
            dataSource.close();
        } catch (IOException unused) {
        }
    }
}
