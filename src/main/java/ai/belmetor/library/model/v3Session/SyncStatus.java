package ai.belmetor.library.model.v3Session;

/**
 * Lifecycle of a stored session: RUNNING while current, OFFLINE once ended, READY_FOR_SYNC when
 * batching lets it go, SYNCED after upload.
 */
public enum SyncStatus {
    RUNNING,
    OFFLINE,
    READY_FOR_SYNC,
    SYNCED
}
