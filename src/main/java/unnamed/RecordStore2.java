/*
 * Stores NativeUiTrace records: insert or remove a trace, and update, query, count or purge by
 * key.
 */
package unnamed;

import java.util.List;

public interface RecordStore2 {
    int update(String key, long value);

    long insert(NativeUiTrace trace);

    List query(String key);

    void clear();

    int count(String key);

    int remove(NativeUiTrace trace);

    void deleteOlderThan(long timestamp);

    int purge(String key);
}
