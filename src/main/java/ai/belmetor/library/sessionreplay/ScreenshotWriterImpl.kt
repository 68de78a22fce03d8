package ai.belmetor.library.sessionreplay

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.sessionreplay.monitoring.SRMonitorListener
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.threading.OrderedExecutorService

/**
 * Writes screenshots to storage on the given executor.
 *
 * @param executor The executor service used to save screenshots.
 */
class ScreenshotWriterImpl(
    private val writer: SessionLogFilter,
    private val storage: SessionReplayDirectoryProvider,
    private val executor: OrderedExecutorService,
    private val storageLimits: StorageLimitsController,
    private val monitor: SRMonitorListener,
) : ScreenshotWriter {
    companion object {
        private const val SR_SCREENSHOT_WRITER_EXECUTOR_TAG = "SR-ordered-exec"
    }

    /**
     * Stores a screenshot on the executor and waits for the result.
     *
     * @param fileWriter The screenshot file writer containing the screenshot data and metadata
     * @return The result code of the store operation, or 0 if it failed
     *
     * This method will suppress and log any Error that occurs during screenshot capture and storage.
     */
    override fun saveScreenshot(fileWriter: ScreenshotFileWriter): Int =
        runCatching {
            // The caller blocks until the executor task finishes. A null task result becomes 0.
            executor
                .submit(
                    SR_SCREENSHOT_WRITER_EXECUTOR_TAG,
                ) {
                    runCatching {
                        storeScreenshot(fileWriter)
                    }.onFailure {
                        val message = "Failure while storing screenshot".constructErrorMessage(it)
                        InstabugCore.reportError(it, message)
                        BelmetorSDKLogger.e("BELMETOR-SR", message, it)
                    }.getOrNull()
                }.get() ?: 0
        }.onFailure {
            // Catch ALL exceptions including Errors thrown in executor
            val message = "Something went wrong while saving session replay screenshot".constructErrorMessage(it)
            InstabugCore.reportError(it, message)
            BelmetorSDKLogger.e("BELMETOR-Core", message, it)
            // Restores the interrupt flag cleared by the interrupted get(), so the caller can
            // still observe it.
            if (it is InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }.getOrNull() ?: 0

    override fun storeScreenshot(fileWriter: ScreenshotFileWriter): Int {
        val span = fileWriter.sessionLog

        // Custom spans skip accepts. For other spans, accepts saves the log entry before the
        // screenshot insert.
        val isValid = span.isCustom || writer.accepts(span)

        // The insert runs even when isValid is false. That way the monitor receives a result for
        // every screenshot.
        val result = storageLimits.checkScreenshot(span)
        val isStored = result == 32
        monitor.onScreenshotResult(result)
        // Results 129 and 130 return 2 before the validity and stored checks.
        if (result == 129 || result == 130) {
            return 2
        }
        if (!isValid || !isStored) {
            return 3
        }

        return runCatching {
            // Blocks until storage finishes. A non-null file length is counted against the limits
            // and returns 1, a null length returns 0, and a failure is sent to the monitor, logged
            // and reported, then returns 0.
            val fileLength = storage.submitCurrentOperation(fileWriter).get() as Long?
            if (fileLength != null) {
                storageLimits.onScreenshotStored(fileLength)
                1
            } else {
                0
            }
        }.onFailure {
            monitor.onError(it)
        }.runOrLogAndReport(
            message = "Error while storing screenshot in SR",
            tag = "BELMETOR-SR",
        ).getOrDefault(0)
    }
}
