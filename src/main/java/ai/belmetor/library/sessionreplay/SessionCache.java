package ai.belmetor.library.sessionreplay;

import java.util.List;

/**
 * The stored metadata of the recorded session replays, one row a session.
 */
public interface SessionCache {
    List<SRSessionMetadata> getAllSessions();

    List<SRSessionMetadata> getSessionsByStatus(String... statuses);

    void updateStatus(String suuid, String status);

    void insertSession(SRSessionMetadata metadata);

    void deleteSession(String suuid);

    /**
     * Moves the given sessions from currentStatus to newStatus; sessions in another status stay.
     */
    void updateStatusForSuuids(List<String> suuids, String currentStatus, String newStatus);
}
