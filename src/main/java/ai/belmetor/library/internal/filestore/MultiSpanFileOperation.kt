package ai.belmetor.library.internal.filestore

import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.logVWithThreadName
import ai.belmetor.library.util.extenstions.prefixedWithT

/**
 * This is to perform a series of file operations on multi spans.
 *
 * @param spanSelector defines which spans to select from their parent.
 * @param operation defines which operation to be performed on each selected span.
 */
internal class MultiSpanFileOperation<Out>(
    private val spanSelector: MultiSpanSelector,
    private val operation: FileOperation<Directory, Out>,
) : FileOperation<SpanDirectory, List<Out>> {
    /**
     * If the selector or the operation on any single span throws, the whole call returns an empty
     * list and results already computed are dropped.
     */
    override operator fun invoke(parent: SpanDirectory): List<Out> = runCatching {
        "[File Op] Operating on multi spans from parent $parent".logDWithThreadName()

        // Results follow the selector's order, one entry per selected span.
        spanSelector(parent).also {
            "[File Op] Selected ${it.size} spans for operations".logVWithThreadName()
        }.map { operation(it) }
    }.getOrLogAndReport(
        message = "[File Op] Error while operating on multi spans".prefixedWithT(),
        defaultValue = emptyList()
    )
}
