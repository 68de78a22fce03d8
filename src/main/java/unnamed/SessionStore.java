/*
 * Declares a store for Session objects and their records. It covers reading the current, last and
 * individual sessions, saving and deleting them, trimming and filtering session lists, setting the
 * active session id, and recording timed events.
 */
package unnamed;

import ai.belmetor.library.model.common.Session;

import java.util.List;

public interface SessionStore {

    List getSessions();

    SessionRecord getEntry(String str);

    Session getCurrentSession();

    void trimSessions(List list, int i);

    void setActiveSessionId(int i);

    String getStoredValue(String str);

    void saveSession(Session session);

    void deleteSessionById(int i);

    List filterSessions(List list);

    Session getLastSession();

    void recordEvent(String str, long j, int i);

    String getCurrentSessionId();

    void deleteSessions(List list);
}
