/*
 * Syncs the offline sessions that the given filter lets through.
 */
package ai.belmetor.library.sessionV3.sync;

public interface SessionBatchingSyncer {
    void syncFilteredSessions(SessionBatchingFilter filter);
}
