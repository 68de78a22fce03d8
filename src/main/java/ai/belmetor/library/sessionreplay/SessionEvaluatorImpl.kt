/*
 * Decides, for each finished session not yet evaluated, whether its replay data is kept or
 * rejected, and then starts the sync job. evaluateSessions matches core sessions to stored replay
 * sessions by id. For each match it builds metadata from app data and every registered feature
 * data controller, then asks the sync listener. A false answer leads to rejectSession, and each
 * handled session is flagged as evaluated so later calls skip it.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.InstabugNetworkJob
import ai.belmetor.library.SessionSyncListener
import ai.belmetor.library.core.plugin.FeaturePluginRegistry
import ai.belmetor.library.internal.filestore.FileOperation
import ai.belmetor.library.sessionV3.cache.SessionCacheManager
import ai.belmetor.library.sessionV3.manager.SessionManager
import ai.belmetor.library.sessionV3.providers.FeatureSessionDataController
import ai.belmetor.library.sessionreplay.model.SRData
import ai.belmetor.library.sessionreplay.model.SessionMetadata
import ai.belmetor.library.sessionreplay.monitoring.DataStore
import ai.belmetor.library.sessionreplay.monitoring.SRAnalytics
import ai.belmetor.library.util.extenstions.logVerbose
import ai.belmetor.library.util.threading.PoolProvider
import java.util.concurrent.Future
import org.json.JSONObject

internal class SessionEvaluatorImpl(
    private val sessionCacheManager: SessionCacheManager,
    private val syncListener: SessionSyncListener,
    private val sessionStore: SessionCache,
    private val fileDeleter: DirectoryExecutor,
    private val fileOperationProvider: (String) -> FileOperation<*, *>,
    private val monitoringReporter: DataStore,
    private val syncJob: InstabugNetworkJob,
) : SessionEvaluator {

    private fun isNotRunningSession(session: SRSessionMetadata?): Boolean {
        // A null session also counts as not running, but evaluateSessions only passes sessions it
        // found in the store.
        return session?.status != "RUNNING"
    }

    private fun shouldSyncSession(sessionId: String, session: SessionMetadata): Boolean {
        return syncListener.onSessionReadyToSync(session)
    }

    /**
     * Hands the session's file operation to the directory executor, deletes its stored replay
     * record, disables replay for it in the core session cache, and then queues an analytics entry
     * for the rejection.
     */
    private fun rejectSession(sessionId: String) {
        "the Session Replay with ID $sessionId is rejected by the user callback".logVerbose("ACMEWARE-SR")
        fileDeleter.submitOperation(fileOperationProvider(sessionId))
        sessionStore.deleteSession(sessionId)
        sessionCacheManager.disableSessionsSR(sessionId)
        monitoringReporter.scheduleFlush(SRAnalytics(sessionId, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, false, null, false, null, null, 16382, null))
    }

    override fun evaluateSessions() {
        val allSessionsMap = sessionStore.getAllSessions().associateBy { it.uuid }

        // The also block runs first: core sessions with no stored replay record are flagged at
        // once, since there is nothing to evaluate. Sessions still RUNNING stay unflagged and are
        // looked at again on a later call, while accepted and rejected sessions are both flagged
        // by the final forEach.
        sessionCacheManager.querySessionsBySrEvaluated(false)
            // Don't evaluate the current session
            .filter { it.id != SessionManager.currentSession()?.id }
            .also { unevaluatedSessions ->
                unevaluatedSessions
                    .filter { allSessionsMap[it.id] == null }
                    .forEach { sessionCacheManager.updateSrEvaluated(it.id, true) }
            }
            .asSequence()
            .filter { allSessionsMap[it.id]?.let(::isNotRunningSession) == true }
            .onEach { iBGSession ->
                if (shouldSyncSession(iBGSession.id, attachSessionMetadata(iBGSession))) {
                    return@onEach
                }

                rejectSession(iBGSession.id)
            }
            .forEach { sessionCacheManager.updateSrEvaluated(it.id, true) }
        syncJob.start()
    }

    private fun attachSessionMetadata(
        iBGSession: ai.belmetor.library.model.v3Session.IBGSession,
    ): SessionMetadata {
        val hasRatingDialog = iBGSession.ratingDialogDetection?.let { accumulator ->
            hasSufficientUsage(JSONObject(accumulator))
        } ?: false
        // Missing app data fields become empty strings, and the duration is cut to whole seconds,
        // e.g. 2,500,000 microseconds gives 2.
        val sessionMetadataBuilder = SessionMetadata.Builder(
            iBGSession.appData.appVersion ?: "",
            iBGSession.appData.sdkVersion ?: "",
            iBGSession.appData.appToken ?: "",
            iBGSession.durationInMicro / 1_000_000,
            hasRatingDialog,
        )

        // Results are awaited one by one in controller order, and each non-null one customizes the
        // builder. A task that threw rethrows from get() as an ExecutionException, which ends
        // evaluateSessions.
        FeaturePluginRegistry.getSessionDataControllers()
            .mapNotNull { controller -> submitSessionDataTask(iBGSession, controller) }
            .map { it.get() }
            .forEach { sessionReplayData -> sessionReplayData?.customize(sessionMetadataBuilder) }

        return sessionMetadataBuilder.build()
    }

    /**
     * Both fields are divided by 1,000,000 with truncation. For example, dmus 1,500,000 and kdmus
     * 3,000,000 give 1 and 3, so the result is true, while kdmus 2,999,999 gives 2, so it is
     * false. Missing fields read as 0 and give false.
     */
    private fun hasSufficientUsage(ratingDialogDetection: JSONObject): Boolean {
        val drdv: Long = ratingDialogDetection.optLong("dmus", 0L) / 1000000
        val deltaDOM: Long = ratingDialogDetection.optLong("kdmus", 0L) / 1000000
        return drdv > 0L && deltaDOM > 2
    }

    private fun submitSessionDataTask(
        iBGSession: ai.belmetor.library.model.v3Session.IBGSession,
        controller: FeatureSessionDataController,
    ): Future<SRData?>? {
        return PoolProvider.submitIOTask {
            controller.collectSessionReplayData(iBGSession.id)
        }
    }
}
