package ai.belmetor.library.sessionreplay

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.sessionreplay.model.SRLogEntry
import ai.belmetor.library.sessionreplay.monitoring.SRMonitorListener
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage
import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.threading.OrderedExecutorService

/**
 * Writes log entries to storage; [onSpanAdded] does so on the given executor.
 *
 * @param executor The executor service used to write logs.
 */
internal class LogWriterImpl(
    private val executor: OrderedExecutorService,
    private val storage: SessionReplayDirectoryProvider,
    private val storageLimits: StorageLimitsController,
    private val monitor: SRMonitorListener,
) : SessionLogFilter {
    companion object {
        /**
         * This is the same tag string that ScreenshotWriterImpl submits its work under.
         */
        private const val SR_LOG_WRITER_EXECUTOR_TAG = "SR-ordered-exec"
    }

    override fun accepts(log: SRLogEntry): Boolean {
        // Saves synchronously on the caller's thread. Returns true only when the entry was written
        // to a file.
        return saveLog(log)
    }

    override fun onSpanAdded(log: SRLogEntry) {
        executor.execute(
            SR_LOG_WRITER_EXECUTOR_TAG,
        ) {
            // Failures are reported and logged here, not rethrown, so the executor task always
            // completes.
            runCatching {
                saveLog(log)
            }.onFailure {
                val message = "Failure while storing log".constructErrorMessage(it)
                InstabugCore.reportError(it, message)
                BelmetorSDKLogger.e("BELMETOR-SR", message, it)
            }
        }
    }

    private fun saveLog(log: SRLogEntry): Boolean {
        val result = storageLimits.checkLog(log)
        // The monitor sees every insert result, including the ones that stop the write below.
        monitor.onLogSaved(log, result)
        // Only entries stored with result 32 are written out
        if (result != 32) {
            return false
        }

        return runCatching {
            val writer = SessionJsonWriter(log)
            // Blocks until the current storage operation returns the number of bytes written.
            val writtenBytes = storage.submitCurrentOperation(writer).get() as Int?
            if (writtenBytes != null) {
                // The bytes count against the limits only once the write returned them; null counts nothing.
                storageLimits.onLogStored(writtenBytes)
                true
            } else {
                false
            }
        }.onFailure {
            monitor.onError(it)
        }.getOrLogAndReport(
            defaultValue = false,
            tag = "BELMETOR-SR",
            message = "Error while storing log in SR",
        )
    }
}
