/*
 * Uploads stored replay sessions in two stages, a logs file first and then a screenshots zip, and
 * removes each session's files and record when done. start enqueues syncPendingSessions, which
 * loads sessions waiting in either stage, resolves each one's files directory, and runs it through
 * fireLogsRequest and then fireScreenshotsRequest. Status moves from READY_FOR_SYNC to
 * READY_FOR_SCREENSHOTS_SYNC to SYNCED, both in the cache and on the in-memory object, so a failed
 * upload leaves the session at its stage for a later run.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.InstabugNetworkJob
import ai.belmetor.library.networkv2.INetworkManager
import ai.belmetor.library.networkv2.RequestResponse
import ai.belmetor.library.networkv2.limitation.RateLimitedFeature
import ai.belmetor.library.networkv2.limitation.RateLimiter
import ai.belmetor.library.networkv2.request.Endpoints
import ai.belmetor.library.networkv2.request.Request
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations2
import ai.belmetor.library.util.extenstions.logError
import ai.belmetor.library.util.extenstions.logVerbose
import java.io.File

internal class SessionReplaySyncJob @JvmOverloads constructor(
    private val networkManager: INetworkManager,
    private val sessionCache: SessionCache,
    private val sessionDeleter: DirectoryExecutor,
    private val configurations: SessionReplayConfigurations2,
    private val rateLimiter: RateLimiter = RateLimiter.Factory
        .create(RateLimitedFeature.SESSION_REPLAY) {
            /**
             * When the limiter takes a session, its directory and stored record are removed
             * instead of uploaded.
             */
            sessionDeleter.submitOperation(DeleteDirectoryOperation((it as SRSessionMetadata).uuid))
            sessionCache.deleteSession((it as SRSessionMetadata).uuid)
        },
) : InstabugNetworkJob() {

    override fun start() {
        enqueueJob("CORE") { syncPendingSessions() }
    }

    private fun syncPendingSessions() {
        if (!configurations.isEnabled()) return

        // The sequence is lazy, so each session is resolved and goes through the logs step and
        // then the screenshots step before the next one is loaded. A logs success sets the
        // in-memory status, so if its callback has run by then, the same session also goes through
        // the screenshots upload in this pass.
        val sessions =
            sessionCache.getSessionsByStatus(STATUS_READY_FOR_SYNC, STATUS_READY_SILENT_SYNC)
                .asSequence()
                .mapNotNull(::toCompositeSession)
                .onEach(::fireLogsRequest)

        sessions.forEach(::fireScreenshotsRequest)
    }

    private fun deleteEmptySession(session: SRSessionMetadata) {
        "No logs or screenshots found for session ${session.uuid}, deleting...".logVerbose()
        sessionCache.deleteSession(session.uuid)
        sessionDeleter.submitOperation(DeleteDirectoryOperation(session.uuid))
    }

    private fun markLogsReadyForScreenshots(
        session: SRSessionMetadata,
        filesDirectory: SessionReplayFilesDirectory,
    ) {
        sessionCache.updateStatus(session.uuid, STATUS_READY_SILENT_SYNC)
        // Mirrored on the in-memory object so that fireScreenshotsRequest, which checks only this
        // field, sees the new stage.
        session.status = STATUS_READY_SILENT_SYNC

        // Deleting the sent logs keeps a later run from sending them again. If no screenshots zip
        // exists either, the next run treats the session as empty and deletes it.
        filesDirectory.crossPlatformLogsFile
            .takeIf(File::exists)
            ?.delete()
    }

    private fun deleteSyncedSession(
        session: SRSessionMetadata,
        filesDirectory: SessionReplayFilesDirectory,
    ) {
        sessionCache.updateStatus(session.uuid, STATUS_SYNCED)
        filesDirectory.deleteFilesDirectory()
        sessionCache.deleteSession(session.uuid)
    }

    // Returns the session with its files directory, or null to leave it out of this pass. A
    // directory with neither the logs file nor the screenshots zip makes the session count as
    // empty, and it is deleted. Any exception on the way also gives null.
    private fun toCompositeSession(
        session: SRSessionMetadata,
    ): Pair<SRSessionMetadata, SessionReplayFilesDirectory>? =
        runCatching { sessionDeleter.submitOperation(FileToDirectoryOperation(session.uuid)).get() as SessionReplayFilesDirectory? }
            .mapCatching { filesDirectory ->
                if (filesDirectory != null &&
                    (filesDirectory.crossPlatformLogsFile.exists() || filesDirectory.screenshotsZipFile.exists())
                ) {
                    Pair(session, filesDirectory)
                } else {
                    deleteEmptySession(session).let { null }
                }
            }
            .getOrElse {
                null
            }

    private fun fireLogsRequest(
        pair: Pair<SRSessionMetadata, SessionReplayFilesDirectory>,
    ) {
        // When the limiter takes the session, it is deleted, so neither upload is attempted on
        // this pass.
        if (rateLimiter.applyIfPossible(pair.first)) {
            // Set so that fireScreenshotsRequest skips this session, whose data the limiter has
            // already removed.
            pair.first.status = STATUS_SYNCED
            return
        }

        val (session, filesDirectory) = pair
        // Sessions whose logs were sent on an earlier run are already at the screenshots stage and
        // pass straight on.
        if (session.status != STATUS_READY_FOR_SYNC) return

        // Skip networking if no logs file, but still advance state
        if (!filesDirectory.crossPlatformLogsFile.exists()) {
            markLogsReadyForScreenshots(session, filesDirectory)
            return
        }

        val callback = object : Request.Callbacks<RequestResponse, Throwable> {
            override fun onSucceeded(response: RequestResponse) {
                "Replay logs for session ${session.uuid} sent successfully".logVerbose()
                markLogsReadyForScreenshots(session, filesDirectory)
                "Replay logs file for session ${session.uuid} deleted".logVerbose()
                rateLimiter.reset()
            }

            override fun onFailed(e: Throwable?) {
                // An error the limiter recognizes is handled there and not logged. In every
                // failure case the status stays READY_FOR_SYNC, so the logs are sent again on a
                // later run.
                val requestInspected = e?.let { rateLimiter.inspect(e, session) } ?: false
                if (requestInspected) return
                "Failed to send replay logs for session ${session.uuid}".logError(e)
            }
        }
        // If no request is built, the session keeps its status and is tried again later.
        val request = SessionFileRequestFactory.buildUploadRequest(
            pair,
            { it.crossPlatformLogsFile },
            Endpoints.SESSION_LOGS
        ) ?: return
        networkManager.doRequestOnSameThread(NETWORKING_CORE_TIER, request, callback)
    }

    private fun fireScreenshotsRequest(
        pair: Pair<SRSessionMetadata, SessionReplayFilesDirectory>,
    ) {
        val (session, filesDirectory) = pair
        if (session.status != STATUS_READY_SILENT_SYNC) return

        // Skip networking if no screenshots zip, but still advance state and cleanup
        if (!filesDirectory.screenshotsZipFile.exists()) {
            deleteSyncedSession(session, filesDirectory)
            return
        }

        val callback = object : Request.Callbacks<RequestResponse, Throwable> {
            override fun onSucceeded(response: RequestResponse) {
                "Replay screenshots for session ${session.uuid} sent successfully".logVerbose()
                deleteSyncedSession(session, filesDirectory)
                "Replay dir & metadata for session ${session.uuid} deleted".logVerbose()
            }

            // Failure leaves the session at the screenshots stage with its zip, so only the
            // screenshots are retried.
            override fun onFailed(e: Throwable?) {
                "Failed to send replay screenshots for session ${session.uuid}".logError(e)
            }
        }
        val request = SessionFileRequestFactory.buildUploadRequest(
            pair,
            { it.screenshotsZipFile },
            Endpoints.SESSION_SCREENSHOTS
        ) ?: return
        networkManager.doRequestOnSameThread(NETWORKING_CORE_TIER, request, callback)
    }

    internal companion object {
        private const val NETWORKING_CORE_TIER = 2
        private const val STATUS_READY_SILENT_SYNC = "READY_FOR_SCREENSHOTS_SYNC"
        private const val STATUS_READY_FOR_SYNC = "READY_FOR_SYNC"
        private const val STATUS_SYNCED = "SYNCED"

    }
}
