/*
 * Wraps a session sync listener so its answer is awaited for at most a fixed time and defaults to
 * true. A missing listener, disabled callback evaluation, a timeout or a thrown exception all
 * result in the session being synced.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.SessionSyncListener
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations2
import ai.belmetor.library.sessionreplay.model.SessionMetadata
import ai.belmetor.library.util.extenstions.logError
import ai.belmetor.library.util.extenstions.logVerbose
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

internal class TimeoutSessionSyncListener internal constructor(
    private val executor: ExecutorService,
    private val configurations: SessionReplayConfigurations2,
    private val timeoutSeconds: Long = 10L,
    private val listenerProvider: () -> SessionSyncListener?,
) : SessionSyncListener {

    override fun onSessionReadyToSync(metadata: SessionMetadata): Boolean {
        // The disabled-evaluation notice is checked on every call, even when no listener is
        // provided. The callback runs on the given executor and is waited on for timeoutSeconds,
        // which is 10 unless set. On timeout the task is not cancelled here and may still finish
        // later.
        return listenerProvider()
            ?.takeIf { configurations.isCallbackEvaluationEnabled }
            .also { logIfCallbackEvaluationDisabled() }
            ?.let {
                return@let runCatching {
                    executor.submit(Callable<Boolean> { it.onSessionReadyToSync(metadata) })
                        .get(timeoutSeconds, TimeUnit.SECONDS)
                }.recover {
                    if (it is TimeoutException) {
                        "the session Replay evaluation callback Timeout".logVerbose("ACMEWARE-SR")
                    } else {
                        ("The session replay evaluation callback crashed during the " +
                                "evaluation. Returning default state true.")
                            .logError(it, "ACMEWARE-SR")
                    }
                    // Recovering to true keeps a slow or failing callback from dropping the
                    // session.
                    return@recover true
                }.getOrNull()
            } ?: true
    }

    private fun logIfCallbackEvaluationDisabled() {
        if (!configurations.isCallbackEvaluationEnabled) {
            ("The callback evaluation isn't enabled as it seems to be disabled for your " +
                    "Acmeware company account. Please, contact support to switch it on for you.")
                .logVerbose("ACMEWARE-SR")
        }
    }
}
