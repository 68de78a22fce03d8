/*
 * Contract for a store of named events built from network transactions. Events are inserted,
 * counted, read by name and deleted by id, and the store itself has open, flush, commit, discard,
 * sync and close calls.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public interface EventRecorder {

    int countEvents(String name, long time);

    void deleteById(long id);

    void flush();

    List getEventsByName(String name);

    Map getSessionAttributes(long id);

    long insertEvent(String name, NetworkTransaction transaction);

    void logEntry(long id, String name, String key, String value);

    void open();

    void recordEvent(NetworkTransaction transaction);

    void reset();

    void storeEvent(long id, String name, Map attributes);

    void clear();

    void close();

    void commit();

    void discard();

    void sync();
}
