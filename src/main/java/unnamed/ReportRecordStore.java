/*
 * Declares storage operations for report records: inserting, loading all, pending or failed
 * records, updating fields by id, removing files, and clearing.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public interface ReportRecordStore
{
    long insert(ReportRecord record);
    List loadAll(Context context);
    void putString(String id, String field);
    void putValue(String id, Object status);
    List loadPending(Context context);
    void deleteAll();
    List loadFailed(Context context);
    void removeFile(String filePath);
    boolean updateIfStale(Long staleBefore, String status);
    void reset();
}
