package ai.belmetor.library.internal.filestore

import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.logVWithThreadName
import ai.belmetor.library.util.extenstions.prefixedWithT

/**
 * This is to perform a series of file operations on a specific directory.
 *
 * @param directorySelector defines which directory to select from its parent.
 * @param operation defines which operation to be performed on the selected directory.
 */
internal class DirectoryFileOperation<Out>(
    private val directorySelector: DirectoryOperation,
    private val operation: FileOperation<Directory, Out>,
) : FileOperation<Directory, Out?> {
    /**
     * Any exception from the selector or the operation is logged, reported and turned into null
     * rather than thrown.
     */
    override operator fun invoke(parent: Directory): Out? = runCatching {
        "[File Op] Operating on directory from parent $parent".logDWithThreadName()

        // A null from the selector and a null result from the operation both reach the run branch,
        // so callers cannot tell them apart.
        directorySelector(parent)?.let { selectedDirectory ->
            "[File Op] Selected directory $selectedDirectory for operations".logVWithThreadName()

            operation(selectedDirectory)
        } ?: run {
            "[File Op] Directory selector produced null or operation result is null".logDWithThreadName()
            null
        }
    }.getOrLogAndReport(
        defaultValue = null,
        message = "[File Op] Error while operating on directory".prefixedWithT()
    )
}
