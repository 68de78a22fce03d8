/*
 * Adds a "csr" mode to rating-dialog JSON when the custom rating API was invoked earlier.
 * markInvoked records the invocation time on the executor and reset clears it there, while
 * applyRatingMode reads it synchronously under the same object lock. Since writes are queued, an
 * applyRatingMode call made right after markInvoked may not yet see the new time.
 */
package ai.belmetor.library.sessionV3.ratingDialogDetection

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.sessionV3.configurations.FeatureConfiguration
import ai.belmetor.library.sessionV3.configurations.SessionConfigurationChecker
import ai.belmetor.library.sessionV3.manager.SessionManager
import ai.belmetor.library.sessionV3.providers.SessionDataProvider
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage
import ai.belmetor.library.util.extenstions.logVerbose
import java.util.concurrent.Executor
import org.json.JSONObject

internal class RatingModeControllerImpl(
    private val sessionProvider: SessionDataProvider,
    private val featureConfig: FeatureConfiguration,
    private val timingConfig: SessionConfigurationChecker,
    private val executor: Executor,
) : RatingModeController {

    /**
     * Guarded by this object's monitor; null means no invocation was recorded since creation or
     * the last reset.
     */
    private var lastInvocationTime: Long? = null

    override fun markInvoked(invocationTime: Long) {
        executor.execute {
            // If any check fails, the previously recorded time stays unchanged.
            takeIf { isRatingModeEnabled() }
                ?.takeIf { sessionProvider.isSessionActive() }
                ?.takeIf { SessionManager.currentSession() != null }
                ?.let {
                    synchronized(this@RatingModeControllerImpl) { lastInvocationTime = invocationTime }
                    "Custom Ratting Dialog API is invoked at $invocationTime".logVerbose()
                }
        }
    }

    override fun applyRatingMode(timestamp: Long, json: String?): String? {
        return synchronized(this) {
            // With no recorded invocation or the feature disabled, the input json is returned as
            // is.
            lastInvocationTime
                ?.takeIf { isRatingModeEnabled() }
                ?.let { resolveCsrMode(timestamp) }
                ?.let { csrMode -> addCsrField(json, csrMode) }
                ?: json
        }
    }

    private fun isRatingModeEnabled(): Boolean =
        timingConfig.isV3SessionEnabled() && featureConfig.isEnabled() && featureConfig.isCustomStoreRatingEnabled()

    // 2 once the configured interval since the last invocation has passed, 1 otherwise
    private fun resolveCsrMode(submissionTime: Long): Int = if (
        isIntervalElapsed(submissionTime)
    ) {
        2
    } else {
        1
    }

    private fun addCsrField(json: String?, csrMode: Int): String? = json.runCatching {
        // A null json yields a new object holding only csr, while malformed JSON throws into
        // getOrElse.
        this?.let { JSONObject(it) }.orEmpty().put("csr", csrMode).toString()
    }.getOrElse { throwable ->
        val message = constructErrorMessage(
            "Something Went Wrong While adding Custom Store Rate Mode in Rating Dialog Data",
            throwable,
        )
        InstabugCore.reportError(throwable, message)
        BelmetorSDKLogger.e("BELMETOR-Core", message, throwable)
        // On failure the caller gets its original json back, without csr.
        json
    }

    private fun JSONObject?.orEmpty(): JSONObject = this ?: JSONObject()

    /**
     * With a last invocation at 1000 and an interval of 500, submission at 1600 gives 600 > 500
     * (mode 2), but 1500 gives exactly 500 (mode 1).
     */
    private fun isIntervalElapsed(submissionTime: Long): Boolean =
        submissionTime - (lastInvocationTime ?: 0L) > featureConfig.customStoreRatingInterval()

    override fun reset() {
        executor.execute {
            synchronized(this@RatingModeControllerImpl) { lastInvocationTime = null }
        }
    }
}
