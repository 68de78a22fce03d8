/*
 * Deletes a directory through deleteRecursivelyDefensive and treats a missing directory as already
 * deleted, logging it instead of failing. Errors are caught by runCatching and handed to
 * runOrLogAndReport.
 */
package ai.belmetor.library.internal.filestore

import ai.belmetor.library.util.extenstions.deleteRecursivelyDefensive
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.prefixedWithT
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.extenstions.takeIfExists

internal class DeleteDirectory : FileOperation<Directory, Unit> {
    override operator fun invoke(directory: Directory) {
        runCatching {
            "[File Op] Deleting directory $directory".logDWithThreadName()
            // On a second call for an already deleted directory, takeIfExists yields null and the
            // operation only logs.
            directory
                .takeIfExists()
                ?.deleteRecursivelyDefensive()
                ?: "[File Op] Directory doesn't exist (already deleted)".logDWithThreadName()
        }.runOrLogAndReport("[File Op] Error while deleting directory.".prefixedWithT())
    }
}
