/*
 * Contract for writing sessions and reports together with their session state, plus flush and
 * shutdown.
 */
package unnamed;

public interface DiskCacheWriter {
    void flush();

    boolean writeSession(SessionInfo sessionInfo, SessionState sessionState);

    void shutdown();

    boolean writeReport(BaseReport baseReport, SessionState sessionState);
}
