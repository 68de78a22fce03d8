package ai.belmetor.library.internal.filestore

import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.logVWithThreadName
import ai.belmetor.library.util.extenstions.prefixedWithT

/**
 * This is to perform a series of file operations on a specific span.
 *
 * @param spanSelector defines which span to select from its parent.
 * @param operation defines which operation to be performed on the selected span.
 */
internal class SpanFileOperation<Out>(
    private val spanSelector: SpanSelector<SpanDirectory, Directory>,
    private val operation: FileOperation<Directory, Out>,
) : FileOperation<SpanDirectory, Out?> {
    /**
     * Any exception from the selector or the operation is logged, reported and turned into null
     * rather than thrown.
     */
    override operator fun invoke(parent: SpanDirectory): Out? = runCatching {
        "[File Op] Operating on a span from parent $parent".logDWithThreadName()

        // A null span and a null operation result both reach the run branch and give null, so
        // callers cannot tell them apart.
        spanSelector(parent)?.let { selectedSpanDirectory ->
            "[File Op] Selected span directory $selectedSpanDirectory for operations".logVWithThreadName()
            operation(selectedSpanDirectory)
        } ?: run {
            "[File Op] Span selector produced null or operation result is null".logDWithThreadName()
            null
        }
    }.getOrLogAndReport(
        defaultValue = null,
        message = "[File Op] Error while operating on span".prefixedWithT()
    )
}
