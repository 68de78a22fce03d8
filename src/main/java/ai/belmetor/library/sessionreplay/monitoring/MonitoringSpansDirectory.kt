package ai.belmetor.library.sessionreplay.monitoring

import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.SpanDirectory
import ai.belmetor.library.internal.filestore.SpanDirectoryFactory
import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.extenstions.prefixedWithT
import ai.belmetor.library.util.extenstions.toDirectory

import android.content.Context

import java.io.File

/**
 * An implementation of [SpanDirectory] for retrieving Sessions Monitoring Spans directory.
 * @param currentSpanId is the ID of the current Span.
 * @param directory is directory which the monitoring files shall be saved at.
 */
class MonitoringSpansDirectory(private val currentSpanId: String?, directory: Directory) :
    SpanDirectory(directory, "sr-monitoring") {

    /**
     * Lists every subdirectory except the current span's. Any failure is logged and reported, and
     * an empty list is returned.
     */
    override fun getAll(): List<AnalyticsDirectory> =
        runCatching {
            // listFiles returns null if the base directory can't be listed,
            // in which case an empty list is returned.
            listFiles { it.isOldSpanDirectory() }
                ?.map { AnalyticsDirectory(it.name, this) }
                .orEmpty()
        }.getOrLogAndReport(
            defaultValue = emptyList(),
            message = "[Monitoring] Error retrieving monitoring old spans directories".prefixedWithT(),
            tag = "BELMETOR-SR",
        )

    override fun getCurrent(): AnalyticsDirectory? {
        // With no span ID there is no current directory, so callers get null.
        return currentSpanId?.let { spanId ->
            AnalyticsDirectory(spanId, this)
        }
    }

    /**
     * When currentSpanId is null, every subdirectory counts as old.
     */
    private fun File.isOldSpanDirectory(): Boolean {
        return isDirectory && name != currentSpanId
    }

    internal class MonitoringDirectoryFactory(
        private val contextProvider: () -> Context?,
        private val directoryProvider: (Context) -> File?,
    ) : SpanDirectoryFactory {
        /**
         * This is read when invoke runs, so it must be set beforehand for the new directory to see
         * it.
         */
        private var spanId: String? = null

        override fun setCurrentSpanId(spanId: String?) {
            this.spanId = spanId
        }

        /**
         * Returns null when there is no context or no directory for it.
         */
        override fun invoke(): MonitoringSpansDirectory? =
            contextProvider()?.let { context ->
                directoryProvider(context)?.toDirectory()?.let { directory ->
                    MonitoringSpansDirectory(spanId, directory)
                }
            }
    }
}
