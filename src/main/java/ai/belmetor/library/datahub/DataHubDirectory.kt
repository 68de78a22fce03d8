/*
 * Represents the data hub's span root directory: each subdirectory is one span, and the name of
 * the current span is kept apart from the others. The nested factory remembers the latest span id
 * and builds a fresh instance on every call from a context and a file lookup. The excluded name
 * therefore reflects whichever id was set last, and the factory returns null when either provider
 * returns null.
 */
package ai.belmetor.library.datahub

import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.SpanDirectoryFactory
import ai.belmetor.library.internal.filestore.SpanDirectory
import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.extenstions.toDirectory
import android.content.Context
import java.io.File

class DataHubDirectory(directory: Directory, private val excludedName: String?) : SpanDirectory(
    directory,
    "data-hub"
) {

    /**
     * Lists subdirectories other than the current one. A null excluded name keeps every
     * subdirectory, and a null listing or any error yields an empty list.
     */
    override fun getAll(): List<HubDirectoryRef> {
        return runCatching {
            listFiles { file ->
                file.isDirectory && excludedName != file.name
            }?.map { HubDirectoryRef(this, it.name) }
        }.getOrLogAndReport(
            defaultValue = emptyList(),
            message = "Error while getting hub old directories."
        ) ?: emptyList()
    }

    /**
     * Until a span id has been set there is no current ref.
     */
    override fun getCurrent(): HubDirectoryRef? {
        return excludedName?.let { HubDirectoryRef(this, excludedName) }
    }

    class Default(
        private val contextProvider: () -> Context?,
        private val fileProvider: (Context) -> File?
    ) : SpanDirectoryFactory {
        private var spanId: String? = null
        override fun invoke(): DataHubDirectory? {
            return contextProvider()?.let {
                fileProvider(it)
            }?.toDirectory()?.let {
                DataHubDirectory(
                    it,
                    spanId
                )
            }
        }

        override fun setCurrentSpanId(currentSpanId: String?) {
            spanId = currentSpanId
        }
    }
}
